/*
 * Draws a drawable resource that fills its parent minus 2dp of padding, stretched by FillBounds so
 * its aspect ratio is not kept; the null content description makes accessibility services skip it.
 */
package io.tormera.sdk

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
internal fun ImageComposable(imageResId: Int) {
    Image(
        painter = painterResource(id = imageResId),
        contentDescription = null,
        modifier = Modifier
            .fillMaxSize()
            .padding(2.dp),
        contentScale = ContentScale.FillBounds
    )
}
