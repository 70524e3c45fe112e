/*
 * Start, pause and release controls for a player's lifecycle.
 */
package io.tormera.sdk;

public interface PlayerLifecycle {

    void start();

    void pause();

    void release();
}
