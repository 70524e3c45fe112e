/*
 * Immutable bundle of the managers, repository, rewards, listener, image loader, close callback
 * and id that the claim-reward screen's code is handed together.
 */
package io.tormera.sdk

internal data class ClaimRewardActivityCommunication(
    val monitor: BreathMonitor,
    val configProvider: ConfigProvider,
    val appStoreManager: AppStoreMonetizationHandler,
    val inAppPurchaseManager: PurchaseMonetizationHandler,
    val appSheetDisplayController: AdsListener,
    val repository: AdRepository,
    val rewardsManager: RewardsManager,
    val rewards: List<Reward>,
    val listener: ClaimRewardsListener,
    val imageLoader: ImageLoader,
    val closed: () -> Unit,
    val id: String,
)
