package io.tormera.sdk

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Makes the exception handler of a video session: a failure while the session prepares or polls
 * is logged under [tag] and ends the session with a show error.
 */
class VastSessionHandlerFactory(private val tag: String) {
    private val logger: Logger = TaggedLogger(tag)

    fun create(owner: SessionManager): CoroutineExceptionHandler = CoroutineExceptionHandler { _, e ->
        logger.logError(tag, "video session failed", e)
        owner.onSessionError(e)
    }
}
