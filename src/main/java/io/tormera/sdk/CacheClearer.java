/*
 * Compose disposable effect result that clears Lottie's composition cache for the stored Context
 * when the effect is disposed.
 */
package io.tormera.sdk;

import android.content.Context;

import androidx.compose.runtime.DisposableEffectResult;

import com.airbnb.lottie.LottieCompositionFactory;

public final class CacheClearer implements DisposableEffectResult {
    public final Context context;

    public CacheClearer(Context context) {
        this.context = context;
    }

    @Override
    public void dispose() {
        LottieCompositionFactory.clearCache(this.context);
    }
}
