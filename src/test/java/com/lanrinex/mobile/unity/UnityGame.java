package com.lanrinex.mobile.unity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Plays the Unity game for the tests: a live activity as UnityPlayer.currentActivity, and the
 * background callback collecting the JSON events. The plug-in's statics outlive each test, so every
 * test starts a new game and uses ad unit ids of its own.
 */
final class UnityGame implements PbUnityAdManager.BackgroundCallback {
    static final String HOST = "http://127.0.0.1:8000";
    final List<JSONObject> events = new ArrayList<>();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private UnityGame() {
        UnityPlayer.currentActivity = activity;
    }

    /** A new game whose callback is set; nothing else. */
    static UnityGame create() {
        UnityGame game = new UnityGame();
        PbUnityPlugin.setBackgroundCallback(game);
        return game;
    }

    /** A new game with the callback, server host and account id set and the SDK initialized. */
    static UnityGame start() throws JSONException {
        UnityGame game = create();
        PbUnityPlugin.setServerHost(HOST);
        PbUnityPlugin.setAccountId("account-1");
        PbUnityPlugin.initializeSdk();
        game.await("OnSdkInitializedEvent", null);
        return game;
    }

    @Override
    public synchronized void onEvent(String event) {
        try {
            events.add(new JSONObject(event));
        } catch (JSONException e) {
            throw new AssertionError(event, e);
        }
    }

    /** Runs the main looper until the event (of that ad unit, if given) arrives; takes it out. */
    JSONObject await(String name, String adUnitId) throws JSONException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            JSONObject found = take(name, adUnitId);
            if (found != null) return found;
            idle();
        }
        fail("no " + name + " for " + adUnitId + "; got " + events);
        return null;
    }

    void assertNone(String name, String adUnitId) throws JSONException {
        for (int i = 0; i < 5; i++) idle();
        assertNull(take(name, adUnitId));
    }

    private synchronized JSONObject take(String name, String adUnitId) throws JSONException {
        for (JSONObject event : events) {
            if (event.getString("name").equals(name) && (adUnitId == null || adUnitId.equals(event.optString("adUnitId")))) {
                events.remove(event);
                return event;
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The views of that type in the activity, in the order they were added. */
    <T extends View> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** The view last added to the activity's content. */
    View lastContent() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }
}
