/*
 * Raw Comparator that casts both arguments to Advertising and compares their config priorities.
 */
package io.tormera.sdk;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class PriorityComparator<T> implements Comparator {

    // Orders campaigns by descending priority
    @Override
    public final int compare(Object first, Object second) {
        // The arguments are swapped, so a priority of 5 sorts before 2. Any argument that is not
        // an Advertising throws ClassCastException.
        return ComparisonsKt.compareValues(((Advertising) second).getConfig().getPriority(), ((Advertising) first).getConfig().getPriority());
    }
}
