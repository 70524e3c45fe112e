/*
 * Builds a JSON event holding type, an optional message and the session's creative id, then
 * delivers it to Unity with UnitySendMessage. It goes to the primary target from the session, and
 * also to the SDK target when that target is fully set. The second send is skipped only when both
 * targets are the same and the first send succeeded. For example, with matching names and a
 * successful primary send, one message goes out. With different names, two go out.
 */
package com.solmera.nativevideo;

import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

final class RewardedAdEventDispatcher {
    private final AdSessionData session;

    RewardedAdEventDispatcher(AdSessionData session) {
        this.session = session;
    }

    void sendEvent(String type, String message) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("type", type);
            if (message != null) {
                payload.put("message", message);
            }
            if (!TextUtils.isEmpty(session.creativeId)) {
                payload.put("creativeId", session.creativeId);
            }
            dispatchEvent(payload.toString());
        } catch (JSONException e) {
            // A payload that cannot be built is logged and dropped, and nothing is sent.
            CrossPromotionAdLog.w("Failed to build event payload", e);
        }
    }

    private void dispatchEvent(String payload) {
        boolean primarySent = sendToUnity(session.goName, session.callbackMethod, payload);
        boolean hasFallback = !TextUtils.isEmpty(session.sdkGoName)
                && !TextUtils.isEmpty(session.sdkCallback);
        if (!hasFallback) {
            return;
        }
        boolean sameCallback = TextUtils.equals(session.goName, session.sdkGoName)
                && TextUtils.equals(session.callbackMethod, session.sdkCallback);
        // If the targets are the same but the primary send failed, the same target is tried a
        // second time.
        if (!sameCallback || !primarySent) {
            sendToUnity(session.sdkGoName, session.sdkCallback, payload);
        }
    }

    /**
     * Returns false when either name is empty or the send throws. Any Throwable is swallowed so
     * that event delivery cannot crash the caller.
     */
    private boolean sendToUnity(String goName, String callbackMethod, String payload) {
        if (!TextUtils.isEmpty(goName) && !TextUtils.isEmpty(callbackMethod)) {
            try {
                UnityPlayer.UnitySendMessage(goName, callbackMethod, payload);
                return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }
}
