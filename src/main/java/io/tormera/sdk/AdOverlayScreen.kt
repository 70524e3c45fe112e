/*
 * Draws the ad overlay inside a Box, choosing what to show from the view model's playback state.
 * During playback it places an install button in the bottom-end corner. On the end screen it hands
 * a product tile and a set of callbacks that act on the view model to EndScreenComposer. Any other
 * state draws nothing. Both branches read the same product meta and the same local image state.
 */
package io.tormera.sdk

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

@Composable
internal fun BoxScope.RenderAdScreen(
    activity: Activity,
    viewModel: PlaybackViewModel,
    fullscreenUIManager: FullscreenUIManager,
    onMonetizationActionClick: ButtonScope.() -> Unit
) {
    val context = LocalContext.current
    val ad = remember(viewModel.productMeta) { viewModel.productMeta }
    // This remember has no key, so the image state takes the ad icon only on the first
    // composition; a later icon change does not reach it unless this state is set.
    val productImage = remember { mutableStateOf<ImageBitmap?>(ad.value.icon) }

    when (viewModel.playbackState.value) {
        PlaybackState.PLAYBACK -> {
            val connectivity = ConnectivityRemember.rememberConnectivity(context)
            // The three paddings follow connectivity: when connected they are 30 dp horizontal, 50
            // dp vertical and 20 dp inner; otherwise they are 10, 20 and 10 dp.
            val paddingHorizontal = if (connectivity) 30.dp else 10.dp
            val paddingVertical = if (connectivity) 50.dp else 20.dp
            val paddingInner = if (connectivity) 20.dp else 10.dp

            // The button text is computed once for the life of this composition, and a null result
            // becomes an empty string.
            val installBtnText = remember { ad.value.product.darkUrlFactory(context).orEmpty() }
            InstallButton(
                modifier = Modifier
                    .padding(horizontal = paddingHorizontal, vertical = paddingVertical)
                    .background(
                        MaterialTheme.colors.background.copy(alpha = 0.4f),
                        RoundedCornerShape(6.dp)
                    )
                    .padding(paddingInner)
                    .align(Alignment.BottomEnd),
                productImage.value,
                installBtnText,
                viewModel.isLoaderShown,
                onMonetizationActionClick
            )
        }
        PlaybackState.ENDSCREEN -> {
            EndScreenComposer.EndScreen(
                fullscreenUIManager,
                ProductTile(ad.value.featured, productImage.value, ad.value.position, ad.value.product),
                isCloseButtonEnabled = viewModel.isSkipVisible,
                isMonetizationButtonLoading = viewModel.isLoaderShown,
                onShowPrivacy = {
                    viewModel.logger.i("playback completed")
                    viewModel.pausePlayback()
                    viewModel.isErrorShown.value = true
                },
                onClose = {
                    viewModel.logger.i("onCloseClick - adId = ${viewModel.adId}")
                    viewModel.cancelDelayedTimer()

                    if (viewModel.isSoundEnabled.value) {
                        viewModel.finishActivity(activity)
                    } else {
                        viewModel.onClaimLaterClick(activity)
                    }
                },
                onClaimLaterClick = {
                    viewModel.onClaimLaterClick(activity)
                },
                onMonetizationClick = onMonetizationActionClick
            )
        }
        else -> Unit
    }
}
