package io.tormera.sdk;

import androidx.compose.runtime.Composer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public interface AdViewController extends CountedItems {

    /**
     * The screen type and product together decide whether this view can show.
     */
    boolean canShow(ScreenType screenType, StoreProduct storeProduct);

    /**
     * Returns composable content drawn for the given screen and product.
     */
    Function2<Composer, Integer, Unit> createComposable(ScreenType screenType, StoreProduct storeProduct, FullscreenUIManager fullscreenUIManagerScope,
            Function1<? super ButtonScope, Unit> onAction, Function1<? super FetchError, Unit> onError, Composer composer, int changed);

    /**
     * Loaded and updated notifications are separate calls, for both campaigns and events.
     */
    void onCampaignsLoaded(List<Advertising> list);

    void onCampaignsUpdated(List<Advertising> list);

    void onEventsLoaded(List<MonetizationReward> list);

    void onEventsUpdated(List<MonetizationReward> list);
}
