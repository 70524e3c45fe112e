// Stand-in for the ad SDK's entry point (outside code, not in the tree): keeps the settings the code
// makes; initialization succeeds when a server URL is given and answers once on the main thread.
package org.prebid.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.prebid.mobile.api.data.InitializationStatus;

public class PrebidMobile {
    public enum LogLevel { DEBUG }

    public interface InitializationListener {
        void onInitializationComplete(InitializationStatus status);
    }

    static LogLevel logLevel;
    private static Host host;
    private static String accountId;
    private static String customStatusEndpoint;
    private static int abTestFlag;

    public static void setLogLevel(LogLevel level) { logLevel = level; }

    public static void setCustomStatusEndpoint(String endpoint) { customStatusEndpoint = endpoint; }

    public static String getCustomStatusEndpoint() { return customStatusEndpoint; }

    public static void setPrebidServerHost(Host serverHost) { host = serverHost; }

    public static Host getPrebidServerHost() { return host; }

    public static void setPrebidServerAccountId(String id) { accountId = id; }

    public static String getPrebidServerAccountId() { return accountId; }

    public static void setAbTestFlag(int flag) { abTestFlag = flag; }

    public static int getAbTestFlag() { return abTestFlag; }

    /** The custom host's URL; the default is "" (this stand-in knows no server of its own). */
    public static String getCustomServerUrlOrDefault() {
        return host == null || host.getHostUrl() == null ? "" : host.getHostUrl();
    }

    public static void initializeSdk(Context context, InitializationListener listener) {
        initializeSdk(context, getCustomServerUrlOrDefault(), listener);
    }

    public static void initializeSdk(Context context, String serverUrl, InitializationListener listener) {
        InitializationStatus status = TextUtils.isEmpty(serverUrl) ? InitializationStatus.FAILED : InitializationStatus.SUCCEEDED;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
        }
    }
}
