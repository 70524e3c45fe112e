package io.tormera.sdk

/**
 * The SDK's analytics events: attempt counters, events stored for the analytics upload, and the
 * stored records read back for it. AnalyticEventTracker implements it.
 */
internal interface Analytics : ClearableDao, Releasable {
    fun preload(adType: AdFormat)

    fun setFormat(adType: AdFormat)

    fun reset()

    fun release()

    override fun observeEvents(changed: () -> Unit): DeferredBlock

    fun showWithReward(
        analyticsEvent: AnalyticsEvent,
        ad: TormeraAdImpl,
        connectionState: ConnectionStatus? = null,
        clickSource: ClickSource? = null,
        priority: EventPriority = EventPriority.MEDIUM,
    )

    fun showWithFormat(
        analyticsEvent: AnalyticsEvent,
        adType: AdFormat? = null,
        connectionState: ConnectionStatus? = null,
        priority: EventPriority = EventPriority.MEDIUM,
    )

    fun showWithMetadata(
        analyticsEvent: AnalyticsEvent,
        adType: AdFormat?,
        advertising: Ad?,
        placementId: String?,
        connectionState: ConnectionStatus?,
        clickSource: ClickSource?,
        priority: EventPriority,
    )

    suspend fun loadRecords(): List<AnalyticEvent>

    suspend fun deleteByIds(eventIds: List<String>)

    /** An event with no ad: the callers' name for showWithFormat. */
    fun logEvent(
        analyticsEvent: AnalyticsEvent,
        adType: AdFormat? = null,
        connectionStatus: ConnectionStatus? = null,
        priority: EventPriority = EventPriority.MEDIUM,
    ) = showWithFormat(analyticsEvent, adType, connectionStatus, priority)

    // The callers' names for the same calls (TormeraAds, the failure handlers, the synchronizers).
    fun track(analyticsEvent: AnalyticsEvent, adType: AdFormat? = null, source: ConnectionStatus? = null) =
        showWithFormat(analyticsEvent, adType, source)

    fun track(
        analyticsEvent: AnalyticsEvent,
        ad: TormeraAdImpl,
        connection: ConnectionStatus? = null,
        clickSource: ClickSource? = null,
        priority: EventPriority = EventPriority.MEDIUM,
    ) = showWithReward(analyticsEvent, ad, connection, clickSource, priority)

    fun onInitializeRequested() = release()

    fun onShowRequested(adType: AdFormat) = preload(adType)

    fun onRewardsScreenRequested() = reset()
}
