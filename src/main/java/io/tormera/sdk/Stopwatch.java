/*
 * Measures the wall-clock milliseconds since a start time that the caller sets; elapsedMillis only
 * delegates to elapsed.
 */
package io.tormera.sdk;

public final class Stopwatch {
    public long startTimeMillis;

    public final long getStartTime() {
        return this.startTimeMillis;
    }

    public final void setStartTime(long startTime) {
        this.startTimeMillis = startTime;
    }

    public final long elapsedMillis() {
        return elapsed();
    }

    public final long elapsed() {
        // Zero means not started, so a start time of 0 is rejected. A start of 1000 with the
        // current time at 4000 gives 3000.
        if (this.startTimeMillis == 0) {
            throw new IllegalStateException("Not started yet");
        }
        return System.currentTimeMillis() - this.startTimeMillis;
    }
}
