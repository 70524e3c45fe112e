/*
 * Puts the activity window into an immersive, full-screen, keep-screen-on mode, and must run
 * before the activity sets its content.
 */
package com.solmera.nativevideo;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

final class RewardedVideoWindowConfigurator {
    private RewardedVideoWindowConfigurator() {
    }

    static void configure(Activity activity) {
        // requestWindowFeature throws if called after content has been added.
        activity.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // Display cutout modes exist only from API 28; short-edges lets the video draw into notch
        // areas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // IMMERSIVE_STICKY hides the status and navigation bars again automatically after the user
        // swipes them in.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                        | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
