package io.tormera.sdk

/**
 * One stored offline reward: the ad it came from, when it was earned and which of its install
 * events are still to be tracked. The readers' other names for each field follow the class.
 */
internal data class MonetizationReward(
    val id: String,
    val ad: Advertising,
    var isOutdated: Boolean,
    val timestamp: Long,
    val adType: AdFormat,
    val clickSource: PlacementKind?,
    var opportunityTracked: Boolean,
    var clickTracked: Boolean,
) {
    /** A new reward for [ad]; it is tracked online already when [opportunityTracked]. */
    constructor(
        ad: TormeraAdImpl,
        didHide: Boolean,
        timestamp: Long,
        clickSource: PlacementKind?,
        opportunityTracked: Boolean = false,
    ) : this(ad.objectId, ad.advertising, didHide, timestamp, ad.type, clickSource, opportunityTracked, false)

    val rewardId: String get() = id
    val name: String get() = id
    val company: String get() = id
    val rewardValue: String get() = id
    val item: Advertising get() = ad
    val type: Advertising get() = ad
    val store: Advertising get() = ad
    val adData: Advertising get() = ad
    val inAppPurchase: Advertising get() = ad
    val manager: AdFormat get() = adType
    val details: AdFormat get() = adType
    val clickData: PlacementKind? get() = clickSource
    val enabled: Boolean get() = isOutdated
    val isClaimed: Boolean get() = isOutdated
    var isProcessed: Boolean
        get() = isOutdated
        set(value) { isOutdated = value }
    // Likely: a reward whose claim failed is dropped like an outdated one (no field of its own).
    var isFailed: Boolean
        get() = isOutdated
        set(value) { isOutdated = value }
    val claimed: Boolean get() = opportunityTracked
    var dispatched: Boolean
        get() = opportunityTracked
        set(value) { opportunityTracked = value }
    val synced: Boolean get() = clickTracked
    // The claim screen orders rewards by the product each shows (converted.reward: its renderer,
    // null when the ad has neither an in-app purchase nor a target app).
    val converted: MonetizationReward get() = this
    val reward: ImageSource? get() = if (ad.inAppPurchase != null || ad.targetApp != null) createRenderer() else null
}

internal val ImageSource.picture: String? get() = url

internal typealias Reward = MonetizationReward
