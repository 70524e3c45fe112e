/*
 * Wraps the ad activity's content in a full-size Material Surface painted with the theme's
 * background colour, so any area the content leaves uncovered shows that colour.
 */
package io.tormera.sdk.open.ads

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun AdActivitySurface(activity: AdActivity) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colors.background
    ) {
        AdActivityContent(activity)
    }
}
