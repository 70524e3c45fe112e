/*
 * Marks each reward as dispatched, then saves it through the tracker's event DAO, one at a time in
 * list order.
 */
package io.tormera.sdk

internal class EventDispatchLambda(private val events: List<Reward>, private val tracker: AbstractOnlineTracker) {
    suspend operator fun invoke() {
        events.forEach {
            it.dispatched = true
            tracker.repository.getEventDao().saveEvent(it)
        }
    }
}
