// Stand-in for the ad SDK's visibility tracker (outside code): checks the view on the main thread
// every CHECK_MS until stopped and reports each check; the first visible check of an IMPRESSION
// option fires the impression. Visible: shown, with a non-empty part on screen.
package org.prebid.mobile.rendering.models;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.prebid.mobile.rendering.models.internal.VisibilityTrackerOption;
import org.prebid.mobile.rendering.models.ntv.NativeEventTracker;

import java.lang.ref.WeakReference;

public class CreativeVisibilityTracker {
    public static final long CHECK_MS = 200;

    public interface VisibilityTrackerListener {
        void onVisibilityChanged(VisibilityTrackerResult result);
    }

    public static class VisibilityTrackerResult {
        private final boolean visible;
        private final boolean fireImpression;

        VisibilityTrackerResult(boolean visible, boolean fireImpression) {
            this.visible = visible;
            this.fireImpression = fireImpression;
        }

        public boolean isVisible() { return visible; }

        public boolean shouldFireImpression() { return fireImpression; }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WeakReference<View> view;
    private final VisibilityTrackerOption option;
    private VisibilityTrackerListener listener;
    private boolean impressionFired;
    private final Runnable check = this::check;

    /** The third argument (true for video) changes nothing here. */
    public CreativeVisibilityTracker(View view, VisibilityTrackerOption option, boolean isVideo) {
        this.view = new WeakReference<>(view);
        this.option = option;
    }

    public void setVisibilityTrackerListener(VisibilityTrackerListener listener) { this.listener = listener; }

    public void startVisibilityCheck(Context context) {
        handler.removeCallbacks(check);
        handler.post(check);
    }

    public void stopVisibilityCheck() {
        handler.removeCallbacks(check);
    }

    private void check() {
        View v = view.get();
        if (v == null) return;
        boolean visible = v.isShown() && v.getGlobalVisibleRect(new Rect());
        boolean fire = visible && !impressionFired && option.getEventType() == NativeEventTracker.EventType.IMPRESSION;
        impressionFired |= fire;
        handler.postDelayed(check, CHECK_MS);
        if (listener != null) listener.onVisibilityChanged(new VisibilityTrackerResult(visible, fire));
    }
}
