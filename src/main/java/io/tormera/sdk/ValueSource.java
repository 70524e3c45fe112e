package io.tormera.sdk;

/**
 * Supplies the latest value of one kind, or null before any is known. The callers' other names
 * for get() follow it.
 */
public interface ValueSource<T> {

    T get();

    default T getMeta() {
        return get();
    }

    default T getConfig() {
        return get();
    }
}
