/*
 * Creates a pending reward for an ad and settles it later, mirroring its presence in a per-ad
 * flag. showAd records the click source on ioDispatcher, and when isMonitorEnabled it marks the ad
 * started and displays it on mainDispatcher. prepareAd(optOut) reaches updateOptOut, which changes
 * reward and flag together under mutex.
 */
package io.tormera.sdk

import android.app.Activity
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal abstract class OptOutManager(
    context: AdDependencies,
    logger: Logger,
) : AbstractRewardAd(context, logger) {

    /**
     * The context must be a BannerAd, or construction throws ClassCastException.
     */
    val optOutStore: FlagStore = (context as BannerAd).bannerStorage

    override fun showAd(activity: Activity, action: GestureType, clickSource: PlacementKind) {
        CoroutineScope(ioDispatcher).launch {
            handleClick(clickSource)
            if (isMonitorEnabled) {
                // Set before display so a later updateOptOut treats the ad as started and
                // processes the pending reward.
                started.set(true)
                withContext(mainDispatcher) {
                    displayAd(activity, action)
                }
            }
            prepareAd()
        }
    }

    // The names showAd and updateOptOut use for AbstractRewardAd's members.
    private suspend fun handleClick(clickSource: PlacementKind) = setClickSourceIfAllowed(clickSource)
    private val adsManager: AdAssetCacheManager get() = rewardsManager

    override suspend fun prepareAd(optOut: Boolean) {
        updateOptOut(optOut)
    }

    // Caches a new reward when none is pending, or processes the pending one once opted out or started
    private suspend fun updateOptOut(optOut: Boolean) {
        mutex.withLock {
            val adId = ad.advertising.id
            val isOptedOut = optOutStore.isEnabled(adId)
            val isStarted = started.get()

            // Example: with no reward and the flag unset, optOut false caches a reward and sets
            // the flag; a repeat call matches neither branch, until optOut true or a started ad
            // processes and clears it.
            if (reward == null && !isOptedOut && !optOut && !isStarted) {
                val now = Date().time
                val reward = MonetizationReward(ad, false, now, clickSource).also {
                    adsManager.cacheAd(it)
                }
                this.reward = reward
                optOutStore.setFlag(ad.advertising.id, true)
            } else if ((optOut || isStarted) && reward != null) {
                adsManager.processAd(reward!!)
                reward = null
                optOutStore.setFlag(ad.advertising.id, false)
            }
        }
    }
}
