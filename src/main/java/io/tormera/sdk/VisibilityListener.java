/*
 * Notified when the view with the given id becomes visible or hidden.
 */
package io.tormera.sdk;

public interface VisibilityListener {

    void onVisibilityChanged(int viewId, boolean isVisible);
}
