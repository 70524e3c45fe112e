/*
 * On resume, resets the ad controller when the network is on, then re-shows the pending ad if
 * online with a reward pending, else reports the connection state to the controller.
 */
package io.tormera.sdk

internal class ActivityResumeLambda(
    private val appState: AppState,
    private val adController: BaseShow,
) {
    operator fun invoke() {
        val connected = appState.network.isEnabled
        if (connected) {
            adController.reset()
        }

        val activity = adController.activity

        if (activity == null) {
            adController.onConnectionChanged(connected)
            return
        }

        val hasPendingClick = adController.rewardPending.get()
        if (connected && hasPendingClick) {
            // Both values are read with !!, so a pending reward needs them set.
            val action = adController.pendingAction!!
            val clickSource = adController.clickSource!!
            adController.showAd(activity, action, clickSource)
        } else {
            adController.onConnectionChanged(connected)
        }
    }
}
