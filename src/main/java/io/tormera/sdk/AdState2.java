package io.tormera.sdk;

public enum AdState2 {
    /**
     * Lifecycle states of an ad.
     */
    LOADING, LOADED, SHOWING, IDLE, FAILED
}
