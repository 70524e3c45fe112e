/*
 * Composes the dialogs shown over ad playback from PlaybackViewModel flags. These are an end
 * screen using the product's texts, a warning while isBuffering is set that closing loses the
 * reward, and a browser prompt while isErrorShown is set. Each flag is checked on its own, so more
 * than one dialog can be composed at once. Dismissing a dialog clears its flag and calls
 * resumeIfAllowed. The positive end-screen action runs SettingsLauncher, and opening a URL starts
 * BrowserActivity and then runs ResumePlayback, both on the main dispatcher.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Intent
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import io.tormera.sdk.OrientationActivity.OrientationHelper.putOrientationExtra
import io.tormera.sdk.open.ads.BrowserActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun showAdDialogs(activity: Activity, viewModel: PlaybackViewModel) {
    if (viewModel.isEndScreenVisible.value) {
        val context = LocalContext.current
        // The texts come from the tile's product. remember keeps the texts from the first
        // composition.
        val texts = remember { viewModel.productMeta.value.product.createAdView(context) }
        DialogScreen.Content(message = texts.message, description = texts.description, positiveButtonText = texts.positiveText, negativeButtonText = texts.negativeText, onPositiveClick = { CoroutineScope(viewModel.mainDispatcher).launch { SettingsLauncher(activity, viewModel).run() } }, onNegativeClick = {
            viewModel.isEndScreenVisible.value = false
            viewModel.resumeIfAllowed()
        })
    }
    if (viewModel.isBuffering.value)
        DialogScreen.Content(message = stringResource(R.string.lose_reward), description = stringResource(R.string.watch_to_end), positiveButtonText = stringResource(R.string.continue_watching), negativeButtonText = stringResource(R.string.close_and_lose_reward), onPositiveClick = {
            viewModel.isBuffering.value = false
            viewModel.resumeIfAllowed()
        }, onNegativeClick = { viewModel.onSkipClick(activity) })
    if (viewModel.isErrorShown.value) BrowserPrompt.Content(load = {
        val intent = Intent(activity, BrowserActivity::class.java)
        intent.putOrientationExtra(activity)
        intent.putExtra("pAOKCM", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) activity.window?.attributes?.layoutInDisplayCutoutMode else null)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        intent.putExtra("BROWSER_URL_EXTRA", it)
        try { intent.putExtra("AD_ACTIVITY_ID_INTENT_KEY", AdActivityRegistry.resolveCommunication(activity.intent).id) }
        catch (_: IllegalStateException) {}
        activity.startActivity(intent)
        CoroutineScope(viewModel.mainDispatcher).launch { ResumePlayback(viewModel).run() }
    }, exit = {
        viewModel.isErrorShown.value = false
        viewModel.resumeIfAllowed()
    })
}
