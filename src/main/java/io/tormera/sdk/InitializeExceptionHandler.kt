/*
 * Coroutine exception handler for initialization: on failure it sets state to IDLE and drops any
 * published controller, then hands the exception to the wrapped handler.
 */
package io.tormera.sdk

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class InitializeExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val handler: (Throwable) -> Unit
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        TormeraAds.state = TormeraAds.State.IDLE
        TormeraAds.controller = null

        handler(exception)
    }
}
