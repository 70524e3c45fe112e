/*
 * Hands its monitor, rewards manager, config, ad and both dispatchers unchanged to AdPresenterBase
 * and adds only a public listener property.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

internal class RewardedAdPresenter(
    val listener: ShowListener,
    monitor: BreathMonitor,
    rewardsManager: RewardsManager,
    configProvider: ConfigProvider,
    ad: TormeraAdImpl,
    ioDispatcher: CoroutineDispatcher,
    mainDispatcher: CoroutineDispatcher
) : AdPresenterBase(
    monitor,
    rewardsManager,
    configProvider,
    ad,
    ioDispatcher,
    mainDispatcher
) {
}
