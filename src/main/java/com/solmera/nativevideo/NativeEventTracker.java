/*
 * Reports cross-promotion ad events (start, click, end and a black-screen step) to an optional
 * analytics tracker that is looked up by class name at run time. Each public method builds a
 * Bundle through createPromoBundle, adds its own extra field, and hands the Bundle to logEvent.
 * logEvent loads the tracker class, constructs it with the application context and invokes its
 * logEvent(String, Bundle). If the class is absent, the event is skipped with a debug log. Any
 * other failure is logged as a warning and never thrown to the caller.
 */
package com.solmera.nativevideo;

import android.content.Context;
import android.os.Bundle;

final class NativeEventTracker {
    private static final String TRACKER_CLASS = "com.solmera.nativetracking.FirebaseAnalytic";
    private static final String EVENT_BLACK_SCREEN = "BLACK_SCREEN";
    private static final String EVENT_AD_PROMO_START = "ad_promo_start";
    private static final String EVENT_AD_PROMO_CLICK = "ad_promo_click";
    private static final String EVENT_AD_PROMO_END = "ad_promo_end";
    private static final String PARAM_CREATIVE_ID = "creative_id";
    private static final String PARAM_AD_FORMAT = "ad_format";
    private static final String PARAM_SUCCESS = "success";
    private static final String PARAM_INTERNET = "internet";
    private static final String PARAM_STEP = "step";

    private NativeEventTracker() {
    }

    static void trackBlackScreen(Context context, String adFormat, String creativeId, int step) {
        if (context == null) {
            return;
        }

        Bundle bundle = createPromoBundle(adFormat, creativeId, null);
        // The step is stored as a long, while success and internet are stored as the strings
        // "true" or "false".
        bundle.putLong(PARAM_STEP, step);
        logEvent(context, EVENT_BLACK_SCREEN, bundle);
    }

    static void trackAdPromoStart(Context context, String adFormat, String creativeId) {
        logEvent(context, EVENT_AD_PROMO_START, createPromoBundle(adFormat, creativeId, null));
    }

    static void trackAdPromoClick(Context context, String adFormat, String creativeId, boolean internetAvailable) {
        Bundle bundle = createPromoBundle(adFormat, creativeId, null);
        bundle.putString(PARAM_INTERNET, Boolean.toString(internetAvailable));
        logEvent(context, EVENT_AD_PROMO_CLICK, bundle);
    }

    static void trackAdPromoEnd(Context context, String adFormat, String creativeId, Boolean success) {
        logEvent(context, EVENT_AD_PROMO_END, createPromoBundle(adFormat, creativeId, success));
    }

    private static Bundle createPromoBundle(String adFormat, String creativeId, Boolean success) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_AD_FORMAT, normalizeAdFormat(adFormat));
        // A null creative id becomes an empty string, so the key is always present.
        bundle.putString(PARAM_CREATIVE_ID, creativeId == null ? "" : creativeId);
        // A null success leaves the key out entirely. Start, click and black-screen events always
        // pass null, and end may too.
        if (success != null) {
            bundle.putString(PARAM_SUCCESS, Boolean.toString(success));
        }
        return bundle;
    }

    private static String normalizeAdFormat(String adFormat) {
        if (adFormat == null) {
            return "";
        }
        // The two known formats map to short codes without regard to case, so "Rewarded" becomes
        // "reward". Anything else is trimmed and lower-cased, so " Banner " becomes "banner". The
        // known names are matched before trimming, so " rewarded" falls through and becomes
        // "rewarded".
        if ("interstitial".equalsIgnoreCase(adFormat)) {
            return "inter";
        }
        if ("rewarded".equalsIgnoreCase(adFormat)) {
            return "reward";
        }
        return adFormat.trim().toLowerCase();
    }

    private static void logEvent(Context context, String eventName, Bundle bundle) {
        if (context == null) {
            return;
        }
        try {
            Class<?> trackerClass = Class.forName(TRACKER_CLASS);
            // A new tracker instance is created for every event, always from the application
            // context rather than the context the caller passed.
            Object tracker = trackerClass.getConstructor(Context.class).newInstance(context.getApplicationContext());
            trackerClass.getMethod("logEvent", String.class, Bundle.class).invoke(tracker, eventName, bundle);
            CrossPromotionAdLog.d("Tracked native event " + eventName + " bundle=" + bundle);
        } catch (ClassNotFoundException error) {
            CrossPromotionAdLog.d("Skipping native event " + eventName + " tracking because native-event-tracking is unavailable");
        } catch (Throwable error) {
            CrossPromotionAdLog.w("Failed to track native event " + eventName, error);
        }
    }
}
