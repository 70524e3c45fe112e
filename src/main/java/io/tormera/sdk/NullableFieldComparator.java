package io.tormera.sdk;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders rewards whose value is present before those without one.
public final class NullableFieldComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // false sorts before true, so rewards with a null value go last.
        return ComparisonsKt.compareValues(((MonetizationReward) first).data.getValue() == null, ((MonetizationReward) second).data.getValue() == null);
    }
}
