/*
 * Receives playback start, progress in seconds, finish and error events from a player.
 */
package io.tormera.sdk;

public interface PlayerEventListener {

    void onFinished();

    void onError(ShowError error);

    void onProgress(float currentTimeSec, float durationSec);

    void onStart();
}
