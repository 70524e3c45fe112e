// Stand-in for the ad SDK's logger (outside code): Android's log; debug lines only at LogLevel.DEBUG.
package org.prebid.mobile;

import android.util.Log;

public class LogUtil {
    public static void debug(String tag, String message) {
        if (PrebidMobile.logLevel == PrebidMobile.LogLevel.DEBUG) Log.d(tag, message);
    }

    public static void warning(String tag, String message) { Log.w(tag, message); }

    public static void error(String tag, String message) { Log.e(tag, message); }
}
