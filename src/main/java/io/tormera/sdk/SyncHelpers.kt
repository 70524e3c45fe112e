/*
 * Reads the events returned by getAllEvents, then removes exactly that batch from the DAO.
 */
package io.tormera.sdk

internal class SyncHelpers {
    companion object Syncer {
        suspend fun sync(dao: EventDao, logger: Logger) {
            val events = dao.getAllEvents()

            dao.removeEvents(events)
        }
    }
}
