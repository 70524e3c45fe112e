/*
 * Converts campaign models to and from storable rows in a ListSourceBase and serves them through
 * CampaignDao. saveCampaigns flattens each Advertising into a StorableAdvertising, and
 * getCampaigns rebuilds models from fetched rows while dropping incomplete ones. The active and
 * expired queries both filter that rebuilt list by the outdated flag. Purchase variants are
 * encoded as a ResourceState on save and decoded from it on read, so the two mappings must change
 * together.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.storage.database.StorableAdvertising
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking

/**
 * Database stored items
 */
internal class AdvertisingStorage(
    private val database: ListSourceBase<StorableAdvertising>,
    private val logger: Logger,
    private val ioDispatcher : CoroutineDispatcher,
) : CampaignDao {

  /**
   * Logs the ids, maps every campaign to a row, then passes all rows in one notifyObservers call;
   * an empty list still makes that call, with no rows.
   */
  override suspend fun saveCampaigns(data: List<Advertising>) {
    logger.debug("AdvertisingStorage save ${data.joinToString { it.id }}")

    // Tracker lists become arrays, and the nullable parts (skip, prompt, target app, purchase)
    // stay null. A missing ad type is stored with an empty label. Purchase variants map to states:
    // InAppPurchase to NOT_LOADED, PurchaseDetails to LOADED with its price fields, and
    // SubscriptionPurchase to INVALID. An Error asset is stored with StorableAsset defaults, so it
    // is not kept as its own case.
    val converted = data.map {
      StorableAdvertising(
        id = it.id,
        type = it.type?.label ?: "",
        contentType = it.contentType,
        duration = it.duration,
        source = it.source.let { source ->
          StorableAdSource(source.high, source.med, source.low)
        },
        tracker = it.tracker.let { tracker ->
          AdTrackers(
            impression = tracker.impression.toTypedArray(),
            rewardClick = tracker.rewardClick.toTypedArray(),
            rewardImpression = tracker.rewardImpression.toTypedArray(),
            skip = tracker.skip.toTypedArray(),
            adReward = tracker.adReward.toTypedArray(),
            videoStart = tracker.videoStart.toTypedArray(),
            video1stQuartile = tracker.video1stQuartile.toTypedArray(),
            videoMidpoint = tracker.videoMidpoint.toTypedArray(),
            video3rdQuartile = tracker.video3rdQuartile.toTypedArray(),
            videoEnd = tracker.videoEnd.toTypedArray(),
          )
        },
        config = it.config.let {config ->
          StorableAdConfig(
            cpi = config.cpi,
            skip = config.skip?.let { skip -> SkipSetting(countdown = skip.countdown, delay = skip.delay) },
            prompt = config.prompt?.let { prompt -> PromptSetting(playback = prompt.playback, dismiss = prompt.dismiss) },
            audioMuted = config.audioMuted,
          )
        },
        auction = it.auction.let { auction ->
          StorableAdAuction(
            bidCpi = auction.bidCpi,
            bidCpm = auction.bidCpm,
            platform = auction.platform,
          )
        },
        targetApp = it.targetApp?.let { target ->
          StorableTargetApp(
            storeId = target.storeId,
            iconUrl = target.iconUrl,
            storeName = target.storeName,
          )
        },
        inAppPurchase = it.inAppPurchase?.let { purchase ->
          when(purchase) {
            is PurchaseProduct.InAppPurchase -> StorableInAppPurchase(
              productId = purchase.productId,
              type = purchase.type,
              state = ResourceState.NOT_LOADED,
              iconUrl = purchase.iconUrl,
            )
            is PurchaseProduct.PurchaseDetails -> StorableInAppPurchase(
              productId = purchase.productId,
              type = purchase.type,
              state = ResourceState.LOADED,
              iconUrl = purchase.iconUrl,
              name = purchase.name,
              price = purchase.price,
              description = purchase.description,
              priceMicros = purchase.priceMicros,
              currencyCode = purchase.currencyCode,
              offerToken = purchase.offerToken,
            )
            is PurchaseProduct.SubscriptionPurchase -> StorableInAppPurchase(
              productId = purchase.productId,
              type = purchase.type,
              state = ResourceState.INVALID,
              iconUrl = purchase.iconUrl,
            )
          }
        },
        assetInfo = when(val asset = it.asset) {
          is Advertising.Asset.Empty -> StorableAsset(isEmpty = true)
          is Advertising.Asset.Local -> StorableAsset(assetPath = asset.assetPath)
          is Advertising.Asset.Error -> StorableAsset()
        },
        campaignId = it.campaignId,
        outdated = it.isOutdated,
      )
    }
    // The rows are spread into a vararg array, so the call receives them in the same order as the
    // input list.
    database.notifyObservers(*converted.toTypedArray())
  }

  /**
   * Reads every row and rebuilds the models in stored order. This is the only read path, so the
   * active and expired queries inherit its filtering.
   */
  override suspend fun getCampaigns(): List<Advertising> {
    logger.debug("AdvertisingStorage get")
    val stored = database.fetchAll()

    return stored.mapNotNull {
      // Rows missing required parts, or having neither a target app nor a purchase, are skipped
      if (it.source == null || it.tracker == null || it.config == null || it.auction == null || it.assetInfo == null || (it.targetApp == null && it.inAppPurchase == null)) return@mapNotNull null
      // The type is found by matching its label against the AdType values, so an empty or unknown
      // label gives a null type. A missing store name becomes an empty string. The asset reads as
      // Local only when the row is not marked empty and has a path; every other row reads as
      // Empty, and no row reads back as Error.
      Advertising(
        id = it.id,
        type = Advertising.AdType.values().firstOrNull { type -> type.label == it.type },
        contentType = it.contentType,
        duration = it.duration,
        source = it.source.let { source -> AdvertisingSource(source.high, source.med, source.low) },
        tracker = it.tracker.let { tracker -> AdvertisingTracker(
          impression = tracker.impression.toList(),
          rewardClick = tracker.rewardClick.toList(),
          rewardImpression = tracker.rewardImpression.toList(),
          skip = tracker.skip.toList(),
          adReward = tracker.adReward.toList(),
          videoStart = tracker.videoStart.toList(),
          video1stQuartile = tracker.video1stQuartile.toList(),
          videoMidpoint = tracker.videoMidpoint.toList(),
          video3rdQuartile = tracker.video3rdQuartile.toList(),
          videoEnd = tracker.videoEnd.toList()
        ) },
        config = it.config.let { config ->
          AdvertisingConfig(
            cpi = config.cpi,
            skip = config.skip?.let { skip -> AdvertisingConfig.Skip(skip.countdown, skip.delay) },
            prompt = config.prompt?.let { prompt -> AdvertisingConfig.Prompt(prompt.playback, prompt.dismiss) },
            audioMuted = config.audioMuted,
          )
        },
        auction = it.auction.let { auction -> AdvertisingAuction(
          bidCpi = auction.bidCpi,
          bidCpm = auction.bidCpm,
          platform = auction.platform,
        ) },
        targetApp = it.targetApp?.let { target -> TargetApp(
          storeId = target.storeId,
          storeName = target.storeName ?: "",
          iconUrl = target.iconUrl,
        ) },
        inAppPurchase = it.inAppPurchase?.let { purchase -> when(purchase.state) {
          // NOT_LOADED restores the bare InAppPurchase, so only the id, type and icon come back.
          ResourceState.NOT_LOADED -> PurchaseProduct.InAppPurchase(
            purchase.productId,
            purchase.type,
            purchase.iconUrl
          )
          // LOADED rows must carry a name and a price. If either is null, the non-null assertion
          // throws, which aborts the whole read rather than skipping that row.
          ResourceState.LOADED -> PurchaseProduct.PurchaseDetails(
            productId = purchase.productId,
            type = purchase.type,
            iconUrl = purchase.iconUrl,
            name = purchase.name!!,
            price = purchase.price!!,
            description = purchase.description,
            priceMicros = purchase.priceMicros,
            currencyCode = purchase.currencyCode,
            offerToken = purchase.offerToken,
          )
          // INVALID is the state saveCampaigns writes for SubscriptionPurchase, so it decodes back
          // to that variant.
          ResourceState.INVALID -> PurchaseProduct.SubscriptionPurchase(
            purchase.productId,
            purchase.type,
            purchase.iconUrl
          )
        } },
        asset = if (it.assetInfo.isEmpty) Advertising.Asset.Empty else it.assetInfo.assetPath?.let {assetPath -> Advertising.Asset.Local(assetPath) } ?: Advertising.Asset.Empty,
        campaignId = it.campaignId,
        isOutdated = it.outdated
      )
    }
  }

  /**
   * Rebuilds the full list and keeps the campaigns not marked outdated; each call reads the
   * database again.
   */
  override suspend fun getActiveCampaigns(): List<Advertising> {
    val stored = getCampaigns()
    return stored.filterNot { it.isOutdated }
  }

  /**
   * Uses the same full read as getActiveCampaigns but keeps only outdated campaigns, so each valid
   * campaign lands in exactly one of the two lists.
   */
  override suspend fun getExpiredCampaigns(): List<Advertising> {
    val stored = getCampaigns()
    return stored.filter { it.isOutdated }
  }

  /**
   * Runs flushPending inside runBlocking, so this non-suspending method holds the caller's thread
   * until the block finishes.
   */
  override fun clear() {
    logger.debug("AdvertisingStorage clear")
    // clear returns once the rows are gone, so campaigns saved right after it stay.
    runBlocking {
      logger.debug("AdvertisingStorage clearing database")
      database.flushPending()
    }
  }

  override suspend fun removeCampaigns(data: List<Advertising>) {
    logger.debug("AdvertisingStorage consumed ${data.joinToString { it.id }}")
    // Only the ids are passed on, so every other field of the given campaigns is ignored here.
    database.processInChunks(data.map { it.id })
  }
}
