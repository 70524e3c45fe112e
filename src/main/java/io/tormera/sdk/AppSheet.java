package io.tormera.sdk;

import android.content.Context;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public interface AppSheet {

    void release();

    /**
     * Suspends until loading ends and delivers the resulting AdState2.
     */
    Object loadAd(Context context, StoreProduct storeProduct, Continuation<? super AdState2> continuation);

    AdState2 getLoadState();

    /**
     * Takes Compose's composer and change flags. Failures are reported to onError as a FetchError.
     */
    void renderAd(FullscreenUIManager fullscreenUIManagerScope, Function1<? super ButtonScope, Unit> onAction,
            Function1<? super FetchError, Unit> onError, Composer composer, int changed);
}
