/*
 * Sets the node's view configuration through composer, using the setter taken from the companion,
 * and turns on reusing for composer2. It then returns composer3 wrapped as a SkippableUpdater.
 * Each step acts on its own composer parameter.
 */
package io.tormera.sdk;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.SkippableUpdater;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.ViewConfiguration;

public final class ViewConfigUpdater {
    public static SkippableUpdater createUpdater(ComposeUiNode.Companion companion, Composer composer, ViewConfiguration viewConfiguration, Composer composer2, Composer composer3) {
        Updater.set_impl_2(composer, viewConfiguration, companion.getSetViewConfiguration());
        composer2.enableReusing();
        return SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer3));
    }
}
