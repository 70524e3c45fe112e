/*
 * Keeps an in-memory copy of the stored rewards in step with the repository and hands the ones not
 * marked outdated to the view controller. cacheAd, processAd and cleanUpAds first change the
 * repository or the asset cache, then call syncAds. syncAds reloads the list and publishes it, or
 * wipes everything when closing or offline playback is off. A monitor subscription also runs
 * syncAds in the foreground with network. The mutex guards only swaps and copies of cachedAds.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AdAssetCacheManager(
    monitor: BreathMonitor,
    private val repository: EventDao,
    private val adAssetCacheCleaner: AdAssetCacheCleaner,
    private val appSheet: AdViewController,
    private val configProvider: MetaConfigReader,
    val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) {
    private val mutex = Mutex()
    private var cachedAds = emptyList<MonetizationReward>()
    /**
     * Built and started during construction, so syncs can begin before any method is called; each
     * matching event launches a separate coroutine in a new scope on ioDispatcher.
     */
    val subscription = monitor.subscribe {
        logger.d { "breath - $it" }
        // Resync once the app is in the foreground and the network is up
        if (it.app.type == AppStateMonitor.State.Type.FOREGROUND && it.network.isConnected) {
            CoroutineScope(ioDispatcher).launch { syncAds() }
        }
    }.apply { monitor.start() }

    suspend fun processAd(ad: MonetizationReward) {
        logger.d { "processAd - ${ad.id}" }

        repository.removeEvent(ad)
        adAssetCacheCleaner.cleanUp()

        syncAds()
    }

    suspend fun cacheAd(ad: MonetizationReward) {
        logger.d { "cacheAd - ${ad.id}" }

        if (!configProvider.isCloseAllowed) {
            logger.d { "cacheAd - disabled" }
            return
        }

        repository.saveEvent(ad)
        syncAds()
    }

    suspend fun removeUnusedAds() {
        logger.d { "removeUnusedAds" }

        // The copy is taken under the lock and the callback runs outside it; three cached rewards
        // with one outdated pass two to onEventsLoaded.
        val ads = mutex.withLock { cachedAds.toList() }
        appSheet.onEventsLoaded(ads.filter { !it.isOutdated })

        logger.d { "removeUnusedAds - done" }
    }

    suspend fun snapshotAds(): List<MonetizationReward> {
        logger.d { "snapshotAds" }

        return mutex.withLock {
            cachedAds.toList()
        }
    }

    suspend fun reloadAds(): Boolean {
        logger.d { "reloadAds" }

        val loadedAds = repository.getAllEvents()
        // The repository read runs outside the lock; only the reference swap is guarded.
        mutex.withLock { cachedAds = loadedAds }

        logger.d { "reloadAds - ${loadedAds.size} ads" }
        return loadedAds.isNotEmpty()
    }

    suspend fun syncAds() {
        logger.d { "syncAds" }

        // Offline playback counts as enabled when the config does not say otherwise
        if (!configProvider.isCloseAllowed || configProvider.metaConfig?.playbackOfflineEnabled == false) {
            logger.d { "syncAds - disabled" }
            clearAds()
            return
        }

        // An empty repository still empties cachedAds but returns before the controller is called.
        if (!reloadAds()) return

        removeUnusedAds()
    }

    // The callers' names (RewardsManager): every stored reward, claimed or not, as last synced.
    suspend fun allRewards() = snapshotAds()

    // Read from non-suspending code (PlaybackViewModel): the list is swapped whole, never changed in place.
    fun getCachedAds(): List<MonetizationReward> = cachedAds

    /** Claiming flags the rewards (isClaimed is isOutdated) and drops their assets: cleanUpAds. */
    suspend fun claim(rewards: List<MonetizationReward>) = cleanUpAds(rewards)

    suspend fun cleanUpAds(adsList: List<MonetizationReward>) {
        logger.d { "cleanUpAds - ${adsList.joinToString { it.id }}" }

        if (!configProvider.isCloseAllowed) {
            logger.d { "cleanUpAds - disabled" }
            return
        }

        // Rewards stay stored but flagged, so later syncs keep them in cachedAds and filter them
        // out for the controller.
        adsList.forEach { ad ->
            ad.isOutdated = true
            repository.saveEvent(ad)
        }

        adAssetCacheCleaner.removeAssets(adsList)
        adAssetCacheCleaner.cleanUp()

        syncAds()
    }

    suspend fun clearAds() {
        logger.d { "clearAds" }
        // Memory is emptied before the repository and assets, and the controller is not notified
        // here.
        mutex.withLock {
            cachedAds = emptyList()
        }
        repository.clear()
        adAssetCacheCleaner.cleanUp()
    }
}

/**
 * Lets callers use the reward-oriented name for the same class.
 */
internal typealias RewardsManager = AdAssetCacheManager
