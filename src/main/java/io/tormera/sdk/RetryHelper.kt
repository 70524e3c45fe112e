/*
 * Decodes Base64 to UTF-8 text and retries a suspend operation with doubling delays.
 */
package io.tormera.sdk

import android.util.Base64
import java.nio.charset.Charset
import kotlinx.coroutines.delay

internal object RetryHelper {

    /**
     * Malformed input yields null instead of an exception.
     */
    fun decodeBase64(base64String: String): String? {
        return try {
            val bytes = Base64.decode(base64String, Base64.DEFAULT)
            String(bytes, Charset.forName("UTF-8"))
        } catch (_: Exception) {
            null
        }
    }

    /**
     * A non-null result ends the loop at once. With maxRetries 3, initial 100 and max 150, it
     * tries, waits 100, tries, waits 150, tries again, then returns null. With maxRetries 0, the
     * operation never runs.
     */
    suspend fun retryWithExponentialBackoff(
        logger: Logger,
        maxRetries: Int,
        initialDelayMillis: Long,
        maxDelayMillis: Long,
        operation: suspend () -> String?
    ): String? {
        var attempt = 0
        var currentDelay = initialDelayMillis
        while (attempt < maxRetries) {
            val result = operation()
            if (result != null) {
                return result
            }
            if (attempt == maxRetries - 1) return null // last attempt

            delay(currentDelay)
            currentDelay = (currentDelay * 2).coerceAtMost(maxDelayMillis)
            attempt++
        }
        return null
    }
}
