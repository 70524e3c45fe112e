/*
 * Draws an install button row: an optional rounded app icon followed by the install button, sized
 * larger when isLargeScreen is true. Taps on the row go through a drag gesture that forwards only
 * the action, while the inner button receives onClick directly.
 */
package io.tormera.sdk

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

@Composable
fun InstallButton(
    modifier: Modifier,
    icon: ImageBitmap?,
    text: String,
    isLoading: State<Boolean>,
    onClick: (ButtonScope) -> Unit,
) {
    val context = LocalContext.current
    // remember with no keys computes this once while the composable stays in the composition, so
    // it is not re-read on recomposition.
    val isLargeScreen = remember { ConnectivityRemember.rememberConnectivity(context) }
    // For example a true result gives a 70 dp row with 20 dp spacing; false gives 55 dp and 10 dp.
    val buttonHeight = if (isLargeScreen) 70.dp else 55.dp

    Row(
        modifier =
            with(ScreenUtils) { modifier
                    .height(buttonHeight)
                    .wrapContentWidth().withDragGesture(
                // Only the action is forwarded; offset and size are ignored
                onClick = remember(onClick) { { action: ButtonScope, _: Offset, _: IntSize -> onClick(action) } },
            ) },
        horizontalArrangement = Arrangement.spacedBy(if (isLargeScreen) 20.dp else 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a null icon nothing is drawn and the button is the row's only child.
        icon?.also { imageBitmap ->
            Image(
                bitmap = imageBitmap,
                contentDescription = "Install App Icon",
                modifier =
                    Modifier
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(6.dp)),
            )
        }

        ButtonUi.installButton(
            modifier =
                Modifier
                    .testTag("playbackSmallInstallButton_AdActivity")
                    .fillMaxHeight(),
            onClick = onClick,
            text = text,
        )
    }
}
