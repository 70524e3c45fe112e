/*
 * Shows an optional bitmap at a size chosen from the screen orientation and the flag returned by
 * ConnectivityRemember.rememberConnectivity. When the bitmap is null, it falls back to the bundled
 * reward drawable. DynamicImageSized and DynamicImageCompact only pick a size modifier and pass it
 * to DynamicImage, which draws either the bitmap or the placeholder.
 */
package io.tormera.sdk

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
internal fun DynamicImageSized(
    image: ImageBitmap?,
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isLargeDevice = ConnectivityRemember.rememberConnectivity(context)

    // The landscape check is recomputed only when the orientation value changes.
    val isHorizontal = remember(configuration.orientation) {
        ScreenUtils.isLandscape(configuration.orientation)
    }

    // In landscape the size is 180 dp when the flag is true and 80 dp otherwise. In portrait it is
    // 180 dp or 100 dp.
    DynamicImage(
        image,
        modifier = if (isHorizontal) {
            Modifier.size(
                if (isLargeDevice) 180.dp else 80.dp,
            )
        } else {
            Modifier.size(
                if (isLargeDevice) 180.dp else 100.dp,
            )
        }
    )
}

@Composable
internal fun DynamicImageCompact(
    image: ImageBitmap?,
) {
    val context = LocalContext.current
    val isLargeDevice = ConnectivityRemember.rememberConnectivity(context)
    DynamicImage(
        image,
        modifier = Modifier.size(
            if (isLargeDevice) 80.dp else 50.dp,
        )
    )
}

@Composable
internal fun DynamicImage(
    image: ImageBitmap?,
    modifier: Modifier
) {
    // A bitmap is centered in a box of the requested size and clipped to 6 dp corners. The image's
    // own Center alignment overrides the box's TopStart.
    if (image != null) {
        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                bitmap = image,
                contentDescription = "Loaded Dynamic Image",
                modifier = Modifier
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(6.dp))
            )
        }
    } else {
        // The placeholder uses the size modifier directly, without clipping.
        Image(
            painter = painterResource(id = R.drawable.reward),
            contentDescription = "Default Dynamic Image",
            modifier = modifier
        )
    }
}
