package io.tormera.sdk

import kotlinx.coroutines.runBlocking

/**
 * SdkController.checkOfflineRewards' logic (TormeraAds.checkOfflineRewards, a blocking call): the ids
 * of the stored rewards, split into claimed and unclaimed, each in stored order.
 */
internal fun EventDao.checkOfflineRewards(): TormeraRewards {
    val (claimed, unclaimed) = runBlocking { getAllEvents() }.partition { it.isClaimed }
    return TormeraRewards(claimed.map(IdSelector), unclaimed.map(IdSelector))
}
