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

/** The holder's names at its users: AbstractAd, SkippableAdScreen, RewardedAdPresenter's base. */
internal typealias AdContext = AdDependencies
internal typealias ShowContext = AdDependencies
internal typealias AdPresenterBase = AdDependencies
