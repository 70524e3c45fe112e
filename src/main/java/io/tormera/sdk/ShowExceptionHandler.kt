/*
 * Coroutine exception handler for ad shows: it sets state to IDLE, keeps the controller, and
 * passes the exception on to the wrapped handler.
 */
package io.tormera.sdk

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class ShowExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val handler: (Throwable) -> Unit
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        TormeraAds.state = TormeraAds.State.IDLE

        handler(exception)
    }
}
