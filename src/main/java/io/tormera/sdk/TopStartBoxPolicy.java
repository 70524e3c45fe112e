package io.tormera.sdk;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.layout.MeasurePolicy;

public final class TopStartBoxPolicy {
    public static MeasurePolicy createBoxPolicy(Alignment.Companion companion, boolean z, Composer composer, int i, int i2) {
        final MeasurePolicy policy = BoxKt.rememberBoxMeasurePolicy(companion.getTopStart(), z, composer, i);
        // Opens a replaceable group keyed by i2 after remembering the policy. The caller must end
        // that group.
        composer.startReplaceableGroup(i2);
        return policy;
    }
}
