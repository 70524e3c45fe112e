package io.tormera.sdk;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface AdViewFactory extends ImageSource {

    AdView createAdView(Context context);

    /**
     * composer and changed are Compose call parameters. onAction receives button actions.
     */
    void renderOverlay(State<Boolean> state, boolean enabled, Function1<? super ButtonScope, Unit> onAction,
            Composer composer, int changed);
}
