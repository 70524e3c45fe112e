/*
 * Adds a seed to a string's hashCode and then multiplies. For example, "a" (97) with seed 3 and
 * multiplier 2 gives 200. The result wraps on int overflow, and a null input throws
 * NullPointerException.
 */
package io.tormera.sdk;

public final class HashUtil {

    public static int computeHash(String input, int seed, int multiplier) {
        int primaryHash = input.hashCode();
        int adjustedHash = primaryHash + seed;
        return adjustedHash * multiplier;
    }
}
