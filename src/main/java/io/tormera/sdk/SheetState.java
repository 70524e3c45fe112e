/*
 * States a sheet can be in: loading, loaded, showing, idle or failed.
 */
package io.tormera.sdk;

public enum SheetState {
    LOADING, LOADED, SHOWING, IDLE, FAILED
}
