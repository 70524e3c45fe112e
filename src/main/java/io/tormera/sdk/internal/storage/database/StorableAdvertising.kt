package io.tormera.sdk.internal.storage.database

import io.tormera.sdk.AdTrackers
import io.tormera.sdk.StorableAdAuction
import io.tormera.sdk.StorableAdConfig
import io.tormera.sdk.StorableAdSource
import io.tormera.sdk.StorableAsset
import io.tormera.sdk.StorableInAppPurchase
import io.tormera.sdk.StorableTargetApp

/**
 * One stored ad: a row of table StorableAdvertising. Each embedded group is a set of columns named
 * with its prefix (source, tracker, config, auction, targetApp, inAppPurchase, asset); `outdated`
 * is column isOutdated.
 */
internal data class StorableAdvertising(
    @JvmField val id: String,
    @JvmField val type: String,
    @JvmField val contentType: String,
    @JvmField val duration: Int,
    @JvmField val source: StorableAdSource?,
    @JvmField val tracker: AdTrackers?,
    @JvmField val config: StorableAdConfig?,
    @JvmField val auction: StorableAdAuction?,
    @JvmField val targetApp: StorableTargetApp?,
    @JvmField val inAppPurchase: StorableInAppPurchase?,
    @JvmField val assetInfo: StorableAsset?,
    @JvmField val campaignId: String?,
    @JvmField val outdated: Boolean,
)
