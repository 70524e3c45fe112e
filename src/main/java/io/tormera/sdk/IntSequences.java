/*
 * Holds a fixed array of the numbers 1 to 8. It returns the first size elements of that array as a
 * new array, and it decrements an index that must be nonzero.
 */
package io.tormera.sdk;

public final class IntSequences {

    public static final int[] sequence = {1, 2, 3, 4, 5, 6, 7, 8};

    public static int[] copyPrefix(int size) {
        int[] prefix = new int[size];
        // A size of 3 gives {1, 2, 3}. A negative size throws at array creation, and a size above
        // 8 makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(sequence, 0, prefix, 0, size);
        return prefix;
    }

    public static int decrement(int index) {
        if (index == 0) {
            // throws a NullPointerException
            throw null;
        }
        return index - 1;
    }
}
