/*
 * Renders the browser activity's BrowserScreen for the URL passed in its intent, along with the
 * current error flag.
 */
package io.tormera.sdk.open.ads

import androidx.compose.runtime.Composable

@Composable
fun BrowserContent(activity: BrowserActivity) {
    // The activity must be started with BROWSER_URL_EXTRA set, because !! throws when the extra is
    // absent.
    val url = activity.intent.getStringExtra("BROWSER_URL_EXTRA")!!
    activity.BrowserScreen(url = url, error = activity.hasError.value)
}
