/*
 * Holds one advertising event record with its ad, timestamp, type, tracker, payload, session and
 * cookie.
 */
package io.tormera.sdk

internal data class AdvertisingEvent(
    val id: String,
    val adId: String,
    val timestamp: String,
    val eventType: AdEventType,
    val tracker: String,
    val payload: String,
    val sessionId: String,
    val cookieId: String,
) {
    companion object

}
