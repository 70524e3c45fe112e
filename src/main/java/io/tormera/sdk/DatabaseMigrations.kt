/*
 * Room schema migrations that step the database from version 1 to version 6. Each step adds
 * nullable or defaulted columns, and the 3 to 4 step also deletes rows. The database builder must
 * register them so that upgrades keep existing data.
 */
package io.tormera.sdk

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object DatabaseMigrations {

    val migration1To2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // SQLite needs a default for a NOT NULL column added this way; existing rewards become
            // REWARDED.
            database.execSQL("ALTER TABLE StorableReward ADD COLUMN adType TEXT NOT NULL DEFAULT 'REWARDED'")
        }
    }

    val migration2To3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE StorableReward ADD COLUMN installClickSource TEXT DEFAULT NULL")
        }
    }

    val migration3To4 = object : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Existing rewards are marked as opportunity already tracked (1) and click not tracked
            // (0).
            database.execSQL("ALTER TABLE StorableReward ADD COLUMN wasInstallOpportunityTracked INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE StorableReward ADD COLUMN wasInstallClickTracked INTEGER NOT NULL DEFAULT 0")
            // Existing analytic events get priority MEDIUM.
            database.execSQL("ALTER TABLE StorableAnalyticEvent ADD COLUMN priority TEXT NOT NULL DEFAULT 'MEDIUM'")
            // Drops stored advertising events whose tracker starts with this prefix; the % in LIKE
            // matches the rest of the value.
            database.execSQL("DELETE FROM StorableAdvertisingEvent WHERE tracker LIKE 'https://api.prod.sdk.example/api/v1/trackers/%'")
        }
    }

    val migration4To5 = object : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The prefixed in-app purchase columns start as NULL for every existing advertising
            // row.
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchaseprice TEXT DEFAULT NULL")
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchaseiconUrl TEXT DEFAULT NULL")
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchasetype TEXT DEFAULT NULL")
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchasedescription TEXT DEFAULT NULL")
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchaseproductId TEXT DEFAULT NULL")
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchasename TEXT DEFAULT NULL")
        }
    }

    val migration5To6 = object : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // priceMicros is INTEGER and the other columns are TEXT; all are nullable and none is
            // backfilled.
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchasestate TEXT DEFAULT NULL")
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchaseofferToken TEXT DEFAULT NULL")
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchasepriceMicros INTEGER DEFAULT NULL")
            database.execSQL("ALTER TABLE StorableAdvertising ADD COLUMN inAppPurchasecurrencyCode TEXT DEFAULT NULL")
        }
    }
}
