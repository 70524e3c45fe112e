/*
 * Receives the outcome of playback: completion, dismissal, or a failure with a message.
 */
package io.tormera.sdk;

public interface PlaybackCallback {
    void onComplete();

    void onDismiss();

    void onFailure(String message);
}
