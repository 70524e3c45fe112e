package io.tormera.sdk;

// Maps JobType ordinals to switch case labels.
public final class JobTypeOrdinalMap {
    public static final int[] $SwitchMap$io$tormera$sdk$JobType;

    static {
        // Ordinal 1 maps to case 1 and ordinal 0 to case 2. Any other ordinal stays 0, the default
        // branch.
        int[] iArr = new int[JobType.values().length];
        iArr[1] = 1;
        iArr[0] = 2;
        $SwitchMap$io$tormera$sdk$JobType = iArr;
    }
}
