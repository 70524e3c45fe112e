/*
 * Shows a cancelable alert telling the user to check the connection, with a single button that
 * dismisses it. The title is the host app's label, or "Play Now" when the label is empty or the
 * lookup throws.
 */
package com.solmera.nativevideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

final class RewardedAdOfflinePopupPresenter {
    private static final String DEFAULT_GAME_NAME = "Play Now";
    private static final String OFFLINE_MESSAGE =
            "Please check your internet connection and try again.";
    private static final String GOT_IT_BUTTON = "Got it";

    private final Activity activity;

    RewardedAdOfflinePopupPresenter(Activity activity) {
        this.activity = activity;
    }

    void show() {
        String title = resolveHostAppName();
        new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(title)
                .setMessage(OFFLINE_MESSAGE)
                .setPositiveButton(GOT_IT_BUTTON, (d, which) -> d.dismiss())
                .setCancelable(true)
                .show();
    }

    private String resolveHostAppName() {
        try {
            CharSequence label = activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo());
            if (!TextUtils.isEmpty(label)) {
                return label.toString();
            }
        } catch (Exception ignored) {
        }
        return DEFAULT_GAME_NAME;
    }
}
