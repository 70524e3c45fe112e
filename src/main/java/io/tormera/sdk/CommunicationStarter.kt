/*
 * Sets the view model's ready flag from enabled, then passes the monitor's current app state to
 * handleAppStateChange.
 */
package io.tormera.sdk

internal class CommunicationStarter(
    private val viewModel: PlaybackViewModel,
    private val enabled: Boolean
) {
    suspend fun run() {
        viewModel.isReady = enabled
        PlaybackViewModel.handleAppStateChange(viewModel, viewModel.communication.monitor.appState)
    }
}
