package io.tormera.sdk;

/**
 * Rows store these constants by name, so renaming one makes earlier stored rows unreadable.
 */
public enum EventPriority {
    HIGHEST(1),
    MEDIUM(5),
    LOWEST(10);

    // The weight argument is not stored.
    EventPriority(int weight) {
    }
}
