/*
 * Decorates a caller's ShowListener: completion and failure first set state back to IDLE, while
 * the other callbacks pass straight through.
 */
package io.tormera.sdk

internal class ShowListenerWrapper(private val listener: ShowListener, private val format: AdFormat) : ShowListener {
    override fun onShowCompleted() {
        TormeraAds.state = TormeraAds.State.IDLE

        listener.onShowCompleted()
    }
    override fun onShowFailed(error: ShowError) {
        TormeraAds.state = TormeraAds.State.IDLE

        // Forwards a new ShowError built from the type alone, so the incoming error's message is
        // not passed on.
        listener.onShowFailed(ShowError(error.type))
    }

    override fun onShowImpression(impressionId: String) {
        listener.onShowImpression(impressionId)
    }

    override fun onShowPlaybackEvent(event: PlaybackEvent) {
        listener.onShowPlaybackEvent(event)
    }

    override fun onUserEarnedReward(reward: TormeraReward) {
        listener.onUserEarnedReward(reward)
    }

    override fun onUserPurchasedProducts(productIds: List<String>) {
        listener.onUserPurchasedProducts(productIds)
    }
}
