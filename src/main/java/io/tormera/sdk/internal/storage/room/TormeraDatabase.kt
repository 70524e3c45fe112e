/*
 * Declares the SDK's Room database: Room implements the four abstract getters to hand out the DAO
 * and storage types, and the companion opens the file named NAME with the five migration steps
 * registered in one chain.
 */
package io.tormera.sdk.internal.storage.room

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

import io.tormera.sdk.AdEventStorage
import io.tormera.sdk.AdvertisingDao
import io.tormera.sdk.AnalyticEventDao
import io.tormera.sdk.DatabaseMigrations
import io.tormera.sdk.RewardStorage

abstract class TormeraDatabase : RoomDatabase() {
    abstract fun getEventDao(): AdvertisingDao
    abstract fun getAssetDao(): AdEventStorage
    abstract fun getSessionDao(): AnalyticEventDao
    abstract fun getAdDao(): RewardStorage

    companion object {
        /**
         * The on-disk file name used by build; changing it makes Room open a separate, empty file
         * instead of the existing one.
         */
        const val NAME = "tormera.db"

        /** The database file [NAME] at schema version 6, older files moved up by DatabaseMigrations. */
        fun build(context: Context): TormeraDatabase =
            Room.databaseBuilder(context.applicationContext, TormeraDatabase::class.java, NAME)
                .addMigrations(
                    DatabaseMigrations.migration1To2, DatabaseMigrations.migration2To3, DatabaseMigrations.migration3To4,
                    DatabaseMigrations.migration4To5, DatabaseMigrations.migration5To6,
                ).build()
    }
}
