/*
 * Shows content in a white sheet with rounded top corners, which slides up over a full-screen
 * tappable backdrop, with a close button that fades in at its top-end corner. FullscreenContainer
 * slides the sheet in after 500 ms and shows the close button after 2000 ms. Both the backdrop and
 * the button close through one shared job, which slides the sheet out, waits 500 ms, then calls
 * onClose. The backdrop padding lives in state that the onPaddingChanged callback replaces,
 * working with fullscreenUIManager.
 */
package io.tormera.sdk

import android.graphics.Rect
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import io.tormera.sdk.ScreenUtils.clickableWithoutRipple
import io.tormera.sdk.ScreenUtils.isLandscape
import io.tormera.sdk.ScreenUtils.onPaddingChanged
import io.tormera.sdk.ScreenUtils.withPadding

@Composable
fun FullscreenContainer(
	fullscreenUIManager: FullscreenUIManager,
	onClose: () -> Unit,
	content: @Composable () -> Unit
) {

	val configuration = LocalConfiguration.current
	val isLandscape = isLandscape(configuration.orientation)
	var screenWidth = configuration.screenWidthDp.dp
	var screenHeight = configuration.screenHeightDp.dp

	// Makes screenHeight the shorter screen side, which later sets the sheet width. A 800x400 dp
	// landscape screen keeps 400, and a 400x800 portrait screen also gets 400.
	if (screenWidth < screenHeight) {
		screenHeight = screenWidth
	}

	val state = remember { MutableTransitionState(false) }

	// Slides the sheet out first, then closes; one job for the sheet, cancelled if it leaves first
	val scope = rememberCoroutineScope()
	// Because the job is lazy, the first start() runs it and later start() calls do nothing, so
	// repeated taps call onClose only once.
	val closeJob = remember { scope.launch(start = CoroutineStart.LAZY) {
		state.targetState = false
		delay(500)
		onClose()
	} }

	// Starts with the target false, so the slide-in begins half a second after first composition
	// and takes 500 ms.
	LaunchedEffect(Unit) {
		delay(500)
		state.targetState = true
	}

	val backButtonVisible = remember { mutableStateOf(false) }

	LaunchedEffect(Unit) {
		delay(2000)
		backButtonVisible.value = true
	}

	// Starts at zero insets; each new Rect from the callback recomposes the Box with the updated
	// withPadding.
	val padding = remember { mutableStateOf(Rect(0, 0, 0, 0)) }
	val mainModifier = Modifier.fillMaxSize()
		.clickableWithoutRipple {
			// Backdrop taps are ignored during the first 2000 ms, while the close button is still
			// hidden.
			if (backButtonVisible.value) {
				closeJob.start()
			}
		}.withPadding(padding.value)
	val paddingModifier = mainModifier.onPaddingChanged(padding.value, fullscreenUIManager) {
		padding.value = it
	}

	Box(modifier = Modifier.fillMaxSize()) {
		Box(modifier = paddingModifier) {
			slideAnimatedVisibility(
				modifier = Modifier
					.padding(
						top = if (isLandscape) {
							0.dp
						} else {
							40.dp
						}
					)
					.align(Alignment.BottomCenter)
					.fillMaxHeight()
					.width(screenHeight),
				visible = state,
				durationMillis = 500
			) {
				Box(
					modifier = Modifier
						.clip(
							RoundedCornerShape(
								topStart = 20.dp,
								topEnd = 20.dp,
								bottomEnd = 0.dp,
								bottomStart = 0.dp
							)
						)
						.background(Color.White)
				) {
					content.invoke()
					AnimatedCloseButton(
						visible = backButtonVisible.value
					) {
						closeJob.start()
					}
				}
			}
		}
	}
}

@Composable
fun BoxScope.AnimatedCloseButton(
	visible: Boolean,
	onClick: () -> Unit
) {

	val context = LocalContext.current
	// Read once under remember with no keys, so later connectivity changes don't resize the
	// button.
	val isOnline = remember { ConnectivityRemember.rememberConnectivity(context) }
	// Online gives a 15 inset and a 32 dp button; offline gives 10 and 27 dp.
	val buttonItemOffset = if (isOnline) {
		15
	} else {
		10
	}
	val buttonSize = if (isOnline) {
		32.dp
	} else {
		27.dp
	}

	val modifier = Modifier.align(
		alignment = Alignment.TopEnd
	).withPadding(
		Rect(
			buttonItemOffset,
			buttonItemOffset,
			buttonItemOffset,
			buttonItemOffset
		)
	)

	fadeAnimatedVisibility(
		modifier = modifier.size(buttonSize),
		visible = visible,
		durationMillis = 500
	) {
		ButtonUi.countBadgeButton(
			modifier = Modifier.testTag("draggableAppSheetCloseButton_TormeraAd"),
			onClick = onClick,
			iconResId = R.drawable.baseline_close
		)
	}
}
