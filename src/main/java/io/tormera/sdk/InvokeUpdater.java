/*
 * Calls function3 with the updater, the composer and layoutDirection. It then opens two
 * replaceable groups keyed by $changed and $dirty, and each of those must later be ended by the
 * caller.
 */
package io.tormera.sdk;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.SkippableUpdater;

import kotlin.jvm.functions.Function3;

public final class InvokeUpdater {
    public static void invokeUpdate(int layoutDirection, Function3 function3, SkippableUpdater skippableUpdater, Composer composer, int $changed, int $dirty) {
        function3.invoke(skippableUpdater, composer, layoutDirection);
        composer.startReplaceableGroup($changed);
        composer.startReplaceableGroup($dirty);
    }
}
