/*
 * Returns a new StringBuilder that already holds the given string.
 */
package io.tormera.sdk;

public final class NewStringBuilder {

    public static StringBuilder newBuilder(String string) {
        return new StringBuilder().append(string);
    }
}
