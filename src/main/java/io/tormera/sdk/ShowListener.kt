package io.tormera.sdk

/**
 * Callbacks for showing an ad.
 */
interface ShowListener {

    /**
     * Called when an impression of the shown ad is recorded.
     * @param impressionId ID of the impression.
     */
    fun onShowImpression(impressionId: String)

    /**
     * Called with the products purchased during ad playback.
     * @param productIds List of product IDs purchased during ad playback.
     */
    fun onUserPurchasedProducts(productIds: List<String>)

    /**
     * Called when ad finished its playback without errors.
     */
    fun onShowCompleted()

    /**
     * Called whenever ad showing fails.
     * See [ShowError] for a list of possible failure causes.
     * @param error The error that occurred while showing the ad.
     */
    fun onShowFailed(error: ShowError)

    /**
     * Called when there is a playback event during the ad playback.
     * See [PlaybackEvent] for a list of possible values can be received.
     * @param event current playback event that occurred during ad playback.
     */
    fun onShowPlaybackEvent(event: PlaybackEvent) {

    }

    /**
     * Unlike onShowPlaybackEvent, this has no default body, so every implementation must override
     * it.
     */
    fun onUserEarnedReward(reward: TormeraReward)
}
