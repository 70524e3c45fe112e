/*
 * Forwards an app state change to the playback view model's static handler.
 */
package io.tormera.sdk

internal suspend fun resumeReward(store: PlaybackViewModel, request: AppState) {
    PlaybackViewModel.handleAppStateChange(store, request)
}
