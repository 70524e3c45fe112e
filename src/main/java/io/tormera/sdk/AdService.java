/*
 * Contract for an ad event service with several jobs: it returns pending AdvertisingEvent items
 * and removes them by id through suspending Continuation calls, and it records shows of a single
 * ad or of a campaign. It can also be cleared and released through the interfaces it extends.
 * Defaults holds static shorthands that forward to show and showWithCampaign with some arguments
 * dropped.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AdService extends ClearableDao, Releasable {

    final class Defaults {
        public static void showDefault(AdService adService, AdEventType adEventType, TormeraAdImpl tormeraAdImpl, ConnectionStatus connectionState,
                PlacementKind placementKind, int mask, Object marker) {
            // The connection state, placement kind, mask and marker passed in are ignored, and
            // null is always sent for both the connection state and the placement kind.
            adService.show(adEventType, tormeraAdImpl, null, null);
        }

        public static void showWithCampaignDefault(AdService adService, AdEventType adEventType, AdFormat adFormat, Advertising advertising,
                String text, ConnectionStatus connectionState, PlacementKind placementKind, int mask, Object marker) {
            // Bit 16 of mask decides the connection state: mask 16 or 17 sends null, while mask 0
            // keeps the given state. The placement kind is always null.
            adService.showWithCampaign(adEventType, adFormat, advertising, text, (mask & 16) != 0 ? null : connectionState, null);
        }
    }

    Object getPendingItems(Continuation<? super List<AdvertisingEvent>> continuation);

    Object removeIds(List<String> list, Continuation<? super Unit> continuation);

    void show(AdEventType adEventType, TormeraAdImpl tormeraAdImpl, ConnectionStatus connectionState, PlacementKind placementKind);

    void showWithCampaign(AdEventType adEventType, AdFormat adFormat, Advertising advertising,
            String text, ConnectionStatus connectionState, PlacementKind placementKind);
}
