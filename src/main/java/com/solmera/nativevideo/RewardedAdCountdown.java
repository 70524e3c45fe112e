/*
 * Counts down once per second on the main looper, pushing each remaining value to the circle view
 * and the listener, and calls onFinished at zero. With totalSeconds 3, the ticks report 2, 1 and
 * 0, then onFinished. The object posts itself as the Runnable, and the running flag gates each
 * tick. pause keeps remainingSeconds, and resume waits a full second again, so a partly elapsed
 * second is lost.
 */
package com.solmera.nativevideo;

import android.os.Handler;
import android.os.Looper;

final class RewardedAdCountdown implements Runnable {
    interface Listener {
        void onRemainingSeconds(int remainingSeconds);
        void onFinished();
    }

    private final Handler handler;
    private final CircleCountdownView circleView;
    private final int totalSeconds;
    private final Listener listener;
    /**
     * Starts at 0, so isFinished is true and resume does nothing until start has been called.
     */
    private int remainingSeconds;
    private boolean running;

    RewardedAdCountdown(int totalSeconds, CircleCountdownView circleView, Listener listener) {
        this.circleView = circleView;
        this.totalSeconds = totalSeconds;
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
    }

    void start() {
        // Clearing any pending post first stops a restart from leaving two tick chains running.
        stop();
        running = true;
        remainingSeconds = totalSeconds;
        circleView.setTotalSeconds(totalSeconds);
        circleView.setRemainingSeconds(totalSeconds);
        handler.postDelayed(this, 1000L);
    }

    void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    void pause() {
        if (!running) {
            return;
        }
        handler.removeCallbacks(this);
        running = false;
    }

    void resume() {
        if (running || remainingSeconds <= 0) {
            return;
        }
        running = true;
        handler.postDelayed(this, 1000L);
    }

    boolean isFinished() {
        return remainingSeconds <= 0;
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        // Clamped at zero, so an extra tick can never report a negative value.
        remainingSeconds = Math.max(0, remainingSeconds - 1);
        circleView.setRemainingSeconds(remainingSeconds);
        listener.onRemainingSeconds(remainingSeconds);
        if (remainingSeconds > 0) {
            handler.postDelayed(this, 1000L);
        } else {
            running = false;
            listener.onFinished();
        }
    }
}
