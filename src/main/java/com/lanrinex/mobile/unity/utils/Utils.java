package com.lanrinex.mobile.unity.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * The game's activity, as the Unity player holds it.
     */
    public static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Runs the task on the activity's UI thread (at once when already there). Without an activity
     * nothing runs; an exception from the task is logged, not thrown to the game.
     */
    public static void runSafelyOnUiThread(Activity activity, Runnable runnable) {
        if (null == activity) {
            Log.e(TAG, "runSafelyOnUiThread: no current activity");
            return;
        }
        activity.runOnUiThread(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                Log.e(TAG, "runSafelyOnUiThread: task failed", e);
            }
        });
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Gives 0 without a context.
     */
    public static int pxToDp(Context context, int px) {
        if (null == context) {
            return 0;
        }
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
