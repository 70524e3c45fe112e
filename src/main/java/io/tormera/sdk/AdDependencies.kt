package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Groups the services and both dispatchers an ad uses; open for subclassing.
 */
internal open class AdDependencies(
    val monitor: BreathMonitor,
    val rewardsManager: RewardsManager,
    val configProvider: ConfigProvider,
    val ad: TormeraAdImpl,
    val ioDispatcher: CoroutineDispatcher,
    val mainDispatcher: CoroutineDispatcher,
)

/** The holder's names at its users: RewardedAdPresenter's base; AbstractAd and SkippableAdScreen take the presenter holder (with the listener). */
internal typealias AdContext = RewardedAdPresenter
internal typealias ShowContext = RewardedAdPresenter
internal typealias AdPresenterBase = AdDependencies
