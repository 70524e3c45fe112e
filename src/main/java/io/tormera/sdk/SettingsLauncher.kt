package io.tormera.sdk

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import kotlinx.coroutines.delay

/**
 * Opens the system Settings screen and, after a short delay, sets
 * [PlaybackViewModel.isEndScreenVisible] to false.
 */
internal class SettingsLauncher(
    private val activity: Activity,
    private val state: PlaybackViewModel,
) {
    suspend fun run() {
        activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        // If the coroutine is cancelled during this 400 ms wait, the end screen stays visible.
        delay(400)
        state.isEndScreenVisible.value = false
    }
}
