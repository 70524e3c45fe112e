/*
 * Declares the controller that tracks analytics events per ad format, preloads formats, and
 * deletes or loads stored analytic records. It also inherits clearing and releasing from
 * ClearableDao and Releasable. Methods that take a Continuation are Kotlin suspend functions seen
 * from Java: each returns either its result or a suspension marker. The nested Defaults class
 * fills omitted track arguments from a bit mask, then calls the matching interface method.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AdController extends ClearableDao, Releasable {
    Object deleteByIds(List<String> ids, Continuation<? super Unit> continuation);

    Object loadRecords(Continuation<? super List<AnalyticEvent>> continuation);

    void preload();

    void setFormat(AdFormat format);

    void track(AnalyticsEvent event, TormeraAdImpl details, ConnectionStatus connectionState, PlacementKind kind, EventPriority priority);

    void track(AnalyticsEvent event, AdFormat format, Advertising advertising, String placementId, ConnectionStatus connectionState, PlacementKind kind, EventPriority priority);

    void track(AnalyticsEvent event, AdFormat format, ConnectionStatus connectionState, EventPriority priority);

    void resetFormat(AdFormat format);

    void preloadAllFormats();

    // Applies default arguments selected by the bits of mask.
    final class Defaults {
        /**
         * Bit 2 passes a null format, bit 4 a null connectionState, and bit 8 swaps in MEDIUM
         * priority; marker is never read. With mask 12, format is kept, connectionState becomes
         * null and priority becomes MEDIUM.
         */
        public static void track(AdController controller, AnalyticsEvent event, AdFormat format, ConnectionStatus connectionState, EventPriority priority, int mask, Object marker) {
            controller.track(event, (mask & 2) != 0 ? null : format, (mask & 4) != 0 ? null : connectionState, (mask & 8) != 0 ? EventPriority.MEDIUM : priority);
        }

        /**
         * Unlike the overload above, no bit of mask replaces the second argument: details is
         * always passed through as given.
         */
        public static void track(AdController controller, AnalyticsEvent event, TormeraAdImpl details, ConnectionStatus connectionState, PlacementKind kind, EventPriority priority, int mask, Object marker) {
            // Bit 4 nulls connectionState, bit 8 nulls kind, and bit 0x10 uses MEDIUM priority.
            controller.track(event, details, (mask & 4) != 0 ? null : connectionState, (mask & 8) != 0 ? null : kind, (mask & 0x10) != 0 ? EventPriority.MEDIUM : priority);
        }
    }
}
