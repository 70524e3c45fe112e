/*
 * Adds a FlagStore, exposed as bannerStorage, to the shared dependencies of AdDependencies. Every
 * other constructor argument goes straight to the superclass.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

internal class BannerAd(
    bannerStorage: FlagStore,
    monitor: BreathMonitor,
    rewardsManager: RewardsManager,
    configProvider: ConfigProvider,
    ad: TormeraAdImpl,
    ioDispatcher: CoroutineDispatcher,
    mainDispatcher: CoroutineDispatcher,
) : AdDependencies(
    monitor,
    rewardsManager,
    configProvider,
    ad,
    ioDispatcher,
    mainDispatcher,
) {
    val bannerStorage: FlagStore = bannerStorage
}
