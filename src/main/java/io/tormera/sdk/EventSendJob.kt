/*
 * Sends one event through the coordinator, logging any exception instead of rethrowing it.
 */
package io.tormera.sdk

internal suspend fun sendEvent(sender: FetchCoordinator, event: EventPayload, networkType: NetworkType) {
    try {
        sender.fetch(event, networkType)
    } catch (e: Exception) {
        sender.logger.log("failedToSendEvent")
    }
}
