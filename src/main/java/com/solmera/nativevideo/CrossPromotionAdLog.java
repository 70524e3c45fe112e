/*
 * Static helpers that send debug and warning messages to Android's Log under one shared tag, so
 * all of this package's output can be filtered together.
 */
package com.solmera.nativevideo;

import android.util.Log;

final class CrossPromotionAdLog {
    private static final String SDK_TAG = "CrossPromoSDK";

    private CrossPromotionAdLog() {
    }

    static void d(String message) {
        Log.d(SDK_TAG, message);
    }

    static void w(String message) {
        Log.w(SDK_TAG, message);
    }

    static void w(String message, Throwable error) {
        Log.w(SDK_TAG, message, error);
    }
}
