package io.tormera.sdk;

import android.app.Activity;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Overlay drawn over ad playback, holding the current reward item and its visibility.
 */
public interface PlaybackOverlay {
    void setItem(MonetizationReward item);

    OfferContent getState();

    void setVisible(boolean visible);

    /**
     * The render methods take the Composer and $$changed bit mask of Compose composable functions.
     */
    void renderOverlay(Modifier modifier, State<? extends OfferContent> item, Function1<? super GestureType, Unit> onGesture, Composer $composer, int $$changed);

    void renderHeader(Function1<? super GestureType, Unit> onGesture, Composer $composer, int $$changed);

    void renderContent(FullscreenUIManager manager, Function1<? super GestureType, Unit> onGesture, Function1<? super FetchError, Unit> onError, Composer $composer, int $$changed);

    /**
     * showAd and dismiss suspend: they take a Continuation and return Object.
     */
    Object showAd(Activity activity, GestureType gesture, boolean flag, Function1<? super ImageSource, Unit> callback, Continuation<? super Unit> continuation);

    Object dismiss(Continuation<? super Unit> continuation);
}
