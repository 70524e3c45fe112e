package io.tormera.sdk

/**
 * Brings the stored offline rewards to the current format before anything reads them: rows kept
 * from older versions hold their ad as JSON under the old one-letter keys (Advertising reads them
 * as alternates). Each reward is read and saved back, so it is stored under the full names. A
 * store that cannot be read is logged and left as it is, as AppStorage does with its old keys.
 */
internal object StorageMigrator {
    suspend fun migrate(store: EventDao, logger: Logger) {
        try {
            val rewards = store.getAllEvents()
            logger.d("migrate - ${rewards.size} rewards")
            rewards.forEach { store.saveEvent(it) }
        } catch (e: Exception) {
            logger.e("migrate - failed: ${e.message}")
        }
    }
}
