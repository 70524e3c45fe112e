/*
 * Pairs a connection state with a status code and an optional message.
 */
package io.tormera.sdk

internal data class ReconnectionResult(
    val result: ConnectionState,
    val statusCode: Int,
    val message: String?,
)
