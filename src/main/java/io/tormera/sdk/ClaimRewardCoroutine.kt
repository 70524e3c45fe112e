/*
 * Records a claim-reward failure by logging the error as an offline analytics event. It then marks
 * the first event from getEvents(false) as processed and failed and saves it. With no such event,
 * only the log happens.
 */
package io.tormera.sdk

internal class ClaimRewardCoroutine(
    private val analyticsHelper: Analytics,
    private val error: ClaimRewardError,
    private val rewardsRepository: EventDao,
) {
    suspend fun run() {
        analyticsHelper.logEvent(
            AnalyticsEvent.ClaimRewardEvents.onError(error),
            connectionStatus = ConnectionStatus.OFFLINE
        )
        rewardsRepository.getEvents(false).firstOrNull()?.apply {
            isProcessed = true
            isFailed = true
            rewardsRepository.saveEvent(this)
        }
    }
}
