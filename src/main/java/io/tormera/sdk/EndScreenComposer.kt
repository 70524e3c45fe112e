/*
 * Builds the full-screen end screen shown after an ad: a dimmed backdrop, then a fading-in layer
 * holding confetti, the product details, an optional claim button, a close button and an info
 * button. EndScreen places every layer inside one Box and calls ProductSection for the centred
 * details and CloseOverlay for the top-right close control. Layout sizes come from two flags,
 * isLandscape and the value named isTablet, and each composable reads them again itself. Corner
 * padding is held in Rect state and passed through withPadding and onPaddingChanged together with
 * the FullscreenUIManager, so the manager can move the corner buttons.
 */
package io.tormera.sdk

import android.graphics.Rect
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import io.tormera.sdk.ScreenUtils.onPaddingChanged
import io.tormera.sdk.ScreenUtils.withPadding

/**
 * Clicks are passed up through callbacks, and the loading and close-enabled flags arrive as State,
 * so the screen recomposes when the caller changes them.
 */
internal object EndScreenComposer {
    @Composable
    fun EndScreen(
        fullscreenUIManager: FullscreenUIManager,
        content: ProductTile,
        isCloseButtonEnabled: State<Boolean>,
        isMonetizationButtonLoading: State<Boolean>,
        onShowPrivacy: () -> Unit,
        onClose: () -> Unit,
        onClaimLaterClick: (GestureType) -> Unit,
        onMonetizationClick: (GestureType) -> Unit,
    ) {
        val orientation = LocalConfiguration.current.orientation
        val isTablet = ConnectivityRemember.rememberConnectivity(LocalContext.current)
        // remember without keys keeps the orientation check from the first composition, so later
        // layout choices in this call use that first value.
        val isLandscape = remember { ScreenUtils.isLandscape(orientation) }

        // Starts false and is set true by the effect below, so the first frame draws only the
        // backdrop and the fade then has a change to animate.
        val isCloseButtonVisible = remember { mutableStateOf(false) }
        LaunchedEffect(Unit) {
            // Show the content shortly after the first composition
            delay(100)
            isCloseButtonVisible.value = true
        }

        // The background colour at 75% alpha dims whatever is behind the screen without hiding it
        // fully.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.background.copy(alpha = 0.75f))
        ) {
            fadeAnimatedVisibility(
                visible = isCloseButtonVisible.value,
                durationMillis = 600
            ) {
                Box(modifier = Modifier) {
                    // Confetti
                    val confettiAnimation = if (isLandscape) R.raw.confetti_landscape else R.raw.confetti
                    val confettiHorizontalOffset = 0
                    // Landscape moves the confetti 100dp down, tablets leave it in place, and
                    // phones in portrait lift it 50dp.
                    val confettiVerticalOffset = if (isLandscape) {
                        100
                    } else if (isTablet) {
                        0
                    } else {
                        -50
                    }
                    // Handed to ShowAnimation as State, so the animation can be stopped by writing
                    // to it without recomposing this block.
                    val confettiIsPlaying = remember { mutableStateOf(true) }
                    ShowAnimation(
                        modifier = Modifier.offset(
                            confettiHorizontalOffset.dp,
                            confettiVerticalOffset.dp
                        ),
                        rawResId = confettiAnimation,
                        shouldShow = confettiIsPlaying
                    )

                    // End screen content
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(
                                horizontal = 0.dp, vertical = 20.dp
                            ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Product details
                        ProductSection(
                            product = content.product,
                            isMonetizationButtonLoading = isMonetizationButtonLoading,
                            icon = content.icon,
                            isFeatured = content.featured,
                            onClick = onMonetizationClick
                        )

                        // The claim button sits inside the Column only on featured phones in
                        // landscape, so it follows the weighted ProductSection instead of
                        // overlaying the bottom edge.
                        if (content.featured && !isTablet && isLandscape) {
                            ButtonUi.typedButton(
                                modifier = Modifier
                                    .testTag("claimLaterLandscapeButton_AdActivity")
                                    .align(Alignment.CenterHorizontally)
                                    .width(340.dp),
                                onClick = onClaimLaterClick,
                                text = stringResource(R.string.claim_reward_online),
                                type = ActionType.PRIMARY
                            )
                        }
                    }

                    // This is the exact complement of the landscape-phone case above, equal to
                    // isTablet or portrait, so a featured product gets exactly one claim button.
                    // For example, a phone in portrait gives !(!false && false) = true, so the
                    // button is drawn here.
                    if (content.featured && !(!isTablet && isLandscape)) {
                        val inlineButtonModifier = Modifier
                            .testTag("claimLaterPortraitButton_AdActivity")
                            .align(Alignment.BottomCenter)
                            .padding(
                                horizontal = 40.dp,
                                vertical = 30.dp
                            )
                        // Tablets get a fixed 390dp width, which matches ProductSection's tablet
                        // width; phones stretch it between the 40dp side paddings.
                        ButtonUi.typedButton(
                            modifier =
                            if (isTablet) {
                                inlineButtonModifier.width(390.dp)
                            } else {
                                inlineButtonModifier.fillMaxWidth()
                            },
                            onClick = onClaimLaterClick,
                            text = stringResource(R.string.claim_reward_online),
                            type = ActionType.PRIMARY
                        )
                    }

                    // Reading the State here means the close overlay is added or removed whenever
                    // the caller flips the flag.
                    if (isCloseButtonEnabled.value) {
                        CloseOverlay(
                            fullscreenUIManager = fullscreenUIManager,
                            onClick = onClose
                        )
                    }

                    // Featured portrait layouts use no side padding for the info button. Otherwise
                    // tablets get 30 and phones get 20, so a featured phone in landscape gets 20.
                    val horizontalPadding = if (content.featured && !isLandscape) {
                        0
                    } else if (isTablet) {
                        30
                    } else {
                        20
                    }

                    // The tablet check comes first, so a tablet in landscape still gets 30 and not
                    // 10.
                    val verticalPadding = if (isTablet) {
                        30
                    } else if (isLandscape) {
                        10
                    } else {
                        20
                    }

                    // Keyed on both values, so a new padding pair replaces any padding that was
                    // written into this state earlier.
                    val paddingDp = remember(horizontalPadding, verticalPadding) {
                        mutableStateOf(
                            Rect(
                                horizontalPadding,
                                verticalPadding,
                                horizontalPadding,
                                verticalPadding
                            )
                        )
                    }
                    // The Rect fields are left, top, right and bottom in dp. The BoundsUpdater is
                    // remembered per padding state, so onPaddingChanged gets the same updater
                    // object on every recomposition.
                    val baseModifier =
                        Modifier
                            .align(Alignment.BottomStart)
                            .withPadding(paddingDp.value)
                            .onPaddingChanged(
                                paddingDp.value,
                                fullscreenUIManager,
                                remember(paddingDp) { BoundsUpdater(paddingDp) }
                            )
                    Column(
                        modifier = baseModifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Shown at 40% alpha as a low-emphasis control in the bottom-start corner;
                        // tapping it calls onShowPrivacy.
                        ButtonUi.countBadgeButton(
                            modifier = Modifier
                                .alpha(0.4f)
                                .testTag("endScreenInfoButton_AdActivity"),
                            onClick = onShowPrivacy,
                            iconResId = R.drawable.info
                        )
                    }
                }
            }
        }
    }

    /**
     * Lays out the app icon, the offer text and the product's own overlay in a centred column that
     * fills the space left in the parent Column.
     */
    @Composable
    fun ColumnScope.ProductSection(
        icon: ImageBitmap?,
        product: AdViewFactory,
        isMonetizationButtonLoading: State<Boolean>,
        isFeatured: Boolean,
        onClick: (GestureType) -> Unit
    ) {
        val orientation = LocalConfiguration.current.orientation
        val isLandscape = remember { ScreenUtils.isLandscape(orientation) }
        val isTablet = ConnectivityRemember.rememberConnectivity(LocalContext.current)
        val baseModifier = Modifier
            .align(Alignment.CenterHorizontally)

        // Phones in landscape use a fixed 340dp width and tablets use 390dp. Phones in portrait
        // fill the width with 40dp padding on every side.
        val sizeModifier =
            if (!isTablet && isLandscape) {
                baseModifier.width(340.dp)
            } else if (isTablet) {
                baseModifier.width(390.dp)
            } else {
                baseModifier.fillMaxWidth().padding(
                    horizontal = 40.dp, vertical = 40.dp
                )
            }
        // weight(1f) takes the height the parent Column has left over, so in landscape the claim
        // button below stays on screen and the content is centred within that space.
        val adjustedModifier = sizeModifier.weight(1f)

        Column(
            modifier = adjustedModifier,
            verticalArrangement = Arrangement.spacedBy(if (isTablet) 60.dp else if (isLandscape) 16.dp else 40.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // App Icon
            icon?.let {
                // Drawn only when an icon bitmap exists; with a null icon the column holds just
                // the text and the overlay.
                Image(
                    bitmap = it,
                    contentDescription = "End Screen App Icon",
                    modifier = Modifier
                        .size(if (isTablet) 220.dp else if (isLandscape) 110.dp else 180.dp)
                        .clip(RoundedCornerShape(if (isTablet) 50.dp else if (isLandscape) 20.dp else 30.dp))
                )
            }
            // Offer Description
            Text(
                text = product.description.orEmpty(),
                color = MaterialTheme.colors.onSecondary,
                fontSize = ScreenUtils.scaleTextSize(if (isTablet) 45.sp else if (isLandscape) 25.sp else 26.sp),
                fontWeight = FontWeight.Bold,
                letterSpacing = ScreenUtils.rememberAdaptiveTextSize(),
                textAlign = TextAlign.Center,
                lineHeight = ScreenUtils.scaleTextSize(if (isTablet) 50.sp else 32.sp)
            )

            // The product draws its own action content and gets the loading state, the featured
            // flag and the click callback to report the gesture type.
            product.renderOverlay(isMonetizationButtonLoading, isFeatured, onClick)
        }
    }

    /**
     * Draws the close button in the top-end corner with padding that the FullscreenUIManager can
     * change through onPaddingChanged.
     */
    @Composable
    fun BoxScope.CloseOverlay(
        fullscreenUIManager: FullscreenUIManager,
        onClick: () -> Unit
    ){
        val isTablet = ConnectivityRemember.rememberConnectivity(LocalContext.current)
        val orientation = LocalConfiguration.current.orientation
        // The base padding has 10dp extra on top: a tablet gives Rect(30, 40, 30, 30) and a phone
        // gives Rect(20, 30, 20, 20).
        val closeButtonPaddingDp = remember {
            val paddingDp = if (isTablet) 30 else 20
            Rect(paddingDp, paddingDp + 10, paddingDp, paddingDp)
        }
        // Keyed on orientation, so turning the device resets the padding to the base Rect and
        // drops any value the callback wrote earlier.
        val paddingDp = remember(orientation, closeButtonPaddingDp) { mutableStateOf(closeButtonPaddingDp) }
        val isCloseButtonVisible = remember { mutableStateOf(false) }
        // Flipped right after the first composition so the 500ms fade has a hidden state to start
        // from.
        LaunchedEffect(Unit) {
            isCloseButtonVisible.value = true
        }
        // The callback writes the new padding into paddingDp, and withPadding then applies it on
        // the next recomposition.
        val baseModifier =
            Modifier
                .align(Alignment.TopEnd)
                .withPadding(paddingDp.value)
                .onPaddingChanged(
                    paddingDp.value,
                    fullscreenUIManager
                ) { newPadding ->
                    paddingDp.value = newPadding
                }
        fadeAnimatedVisibility(
            modifier = baseModifier,
            visible = isCloseButtonVisible.value,
            durationMillis = 500
        ) {
            ButtonUi.countBadgeButton(
                modifier = Modifier.testTag("endScreenCloseButton_AdActivity"),
                onClick = onClick,
                iconResId = R.drawable.close
            )
        }
    }
}
