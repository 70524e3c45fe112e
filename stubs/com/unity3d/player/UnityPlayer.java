// Stand-in for the Unity player (an engine, not in the tree): the game's current activity, and
// UnitySendMessage handed on to whatever plays Unity's part (an example or a test sets `receiver`).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public interface Receiver {
        void onMessage(String gameObject, String method, String message);
    }

    public static Activity currentActivity;
    public static volatile Receiver receiver;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Receiver r = receiver;
        if (r != null) r.onMessage(gameObject, method, message);
    }
}
