/*
 * Runs block until it returns, retrying only on NetworkException with a delay that doubles up to
 * maxDelayMs. The last attempt's exception is rethrown, and other exceptions escape at once.
 */
package io.tormera.sdk

import kotlinx.coroutines.delay

internal suspend fun <T> ResourceLoader.retry(
    logger: Logger,
    maxAttempts: Int,
    initialDelayMs: Long,
    maxDelayMs: Long,
    block: suspend ResourceLoader.() -> T,
): T {
    var currentDelay = initialDelayMs

    // Exponential backoff, capped at maxDelayMs
    val backOffTime: suspend () -> Unit = {
        delay(currentDelay)
        currentDelay = (currentDelay * 2).coerceAtMost(maxDelayMs)
    }

    // With maxAttempts of zero or less, no attempt runs and error is thrown.
    repeat(maxAttempts) { attempt ->
        try {
            return block()
        } catch (e: NetworkException) {
            logger.log("$logTag Retry failed, retrying $attempt of $maxAttempts", e)
            if (attempt == maxAttempts - 1) throw e
            backOffTime()
        }
    }
    error("Unreachable code: retries exhausted without success.")
}
