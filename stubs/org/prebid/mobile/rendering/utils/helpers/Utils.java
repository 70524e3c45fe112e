// Stand-in for the ad SDK's helpers (outside code): the screen width in pixels.
package org.prebid.mobile.rendering.utils.helpers;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Utils {
    public static int getScreenWidth(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }
}
