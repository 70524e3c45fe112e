/*
 * Base for ads built on BaseShow that reads duration, mute and video flags from showConfig once at
 * construction. When the show finishes, it sends an error to its handler, or reports any earned
 * reward and then completion to the listener.
 */
package io.tormera.sdk

internal abstract class AbstractAd(context: AdContext, logger: Logger) : BaseShow(context, logger) {
    override val duration: Int = showConfig().duration
    val isMuted: Boolean = showConfig().isMuted
    val isClosable = true
    val hasVideo = showConfig().hasVideo

    override fun pauseAd(action: (PlaybackAction) -> Unit) {
        action(PlaybackAction.PAUSE_AD)
    }

    override fun onShowFinished(e: ShowError?) {
        ad.objectId
        started.get()
        e?.type.toString()
        if (e != null) e.handleShowError()
        else {
            if (completed) {
                // A missing stored reward is replaced by a newly created record.
                val rewardRecord = reward ?: createRecord()
                listener.onUserEarnedReward(TormeraReward(rewardRecord.rewardValue))
            }
            listener.onShowCompleted()
        }
    }
}
