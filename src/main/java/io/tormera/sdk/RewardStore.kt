package io.tormera.sdk

import io.tormera.sdk.internal.storage.database.StorableReward
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking

/**
 * The reward store: offline rewards kept in table StorableReward, the ad as JSON through TormeraSdk.gson.
 * getEvents(inCache) returns the rewards whose isOutdated (isProcessed) flag equals inCache.
 */
internal class RewardStore(
    private val database: ListSourceBase<StorableReward>,
    private val ioDispatcher: CoroutineDispatcher,
) : EventDao {

    override suspend fun saveEvent(reward: MonetizationReward) {
        database.notifyObservers(reward.run {
            StorableReward(id, TormeraSdk.gson.toJson(ad), isOutdated, timestamp, adType.name, clickSource?.name, opportunityTracked, clickTracked)
        })
    }

    override suspend fun getEvents(inCache: Boolean): List<MonetizationReward> = getAllEvents().filter { it.isOutdated == inCache }

    override suspend fun getAllEvents(): List<MonetizationReward> = database.fetchAll().map {
        MonetizationReward(
            it.id, TormeraSdk.gson.fromJson(it.ad, Advertising::class.java), it.didHide, it.timestamp, AdFormat.valueOf(it.adType),
            it.installClickSource?.let(PlacementKind::valueOf), it.wasInstallOpportunityTracked, it.wasInstallClickTracked,
        )
    }

    override suspend fun removeEvent(reward: MonetizationReward) = removeEvents(listOf(reward))

    override suspend fun removeEvents(list: List<MonetizationReward>) = database.processInChunks(list.map { it.id })

    override fun clear() {
        // Like the other stores: clear returns once the rows are gone, so rewards stored right after it stay.
        runBlocking { database.flushPending() }
    }
}
