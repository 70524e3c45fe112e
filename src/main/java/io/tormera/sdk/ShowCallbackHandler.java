/*
 * Shows a rewarded ad in an activity, taking a PlaybackCallback for the outcome.
 */
package io.tormera.sdk;

import android.app.Activity;

public interface ShowCallbackHandler {
    void show(RewardedAd ad, Activity activity, PlaybackCallback callback);
}
