package io.tormera.sdk.internal.storage.room

import androidx.room.RoomDatabase

import io.tormera.sdk.AdEventStorage
import io.tormera.sdk.AdvertisingDao
import io.tormera.sdk.AnalyticEventDao
import io.tormera.sdk.RewardStorage

/**
 * Room generates the implementation; each abstract accessor returns a DAO bound to this database.
 */
abstract class TormeraDatabase : RoomDatabase() {
    abstract fun getEventDao(): AdvertisingDao
    abstract fun getAssetDao(): AdEventStorage
    abstract fun getSessionDao(): AnalyticEventDao
    abstract fun getAdDao(): RewardStorage
}
