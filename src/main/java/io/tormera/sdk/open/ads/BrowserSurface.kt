/*
 * Hosts the browser content in a full-size Surface with a fixed white background, independent of
 * the theme colour used by the ad activity's surface.
 */
package io.tormera.sdk.open.ads

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun BrowserSurface(activity: BrowserActivity) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.White
    ) {
        BrowserContent(activity)
    }
}
