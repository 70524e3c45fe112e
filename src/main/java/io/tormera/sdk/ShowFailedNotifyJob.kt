/*
 * Forwards a show error to the listener's onShowFailed callback.
 */
package io.tormera.sdk

internal suspend fun notifyShowFailed(listener: ShowListener, error: ShowError) {
    listener.onShowFailed(error)
}
