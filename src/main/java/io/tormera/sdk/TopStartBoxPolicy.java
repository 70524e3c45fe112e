package io.tormera.sdk;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.layout.MeasurePolicy;

public final class TopStartBoxPolicy {
    public static MeasurePolicy createBoxPolicy(Alignment.Companion companion, boolean propagateMinConstraints, Composer composer, int changed, int groupKey) {
        final MeasurePolicy policy = BoxKt.rememberBoxMeasurePolicy(companion.getTopStart(), propagateMinConstraints, composer, changed);
        // Opens a replaceable group keyed by groupKey after remembering the policy. The caller must end
        // that group.
        composer.startReplaceableGroup(groupKey);
        return policy;
    }
}
