/*
 * Composable that draws the reward-claim screen's close button in the top-end corner and fades it
 * in half a second after first composition. A lifecycle observer marks the activity as paused on
 * pause or stop. That flag, the passed focus state and the view model's busy flag together decide
 * whether the button is active. Padding starts from a connectivity check, and onPaddingChanged
 * then keeps it in step with fullscreenUIManager.
 */
package io.tormera.sdk

import android.graphics.Rect
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.tormera.sdk.ScreenUtils.onPaddingChanged
import io.tormera.sdk.ScreenUtils.withPadding as paddingFromRect
import kotlinx.coroutines.delay

@Composable
internal fun BoxScope.showClaimRewardCloseOverlay(
    viewModel: RewardClaimViewModel,
    fullscreenUIManager: FullscreenUIManager,
    isActivityFocused: State<Boolean>
) {
    val context = LocalContext.current
    val orientation = LocalConfiguration.current.orientation
    // Connectivity is read only once, because this remember has no key, so later network changes
    // do not alter the padding.
    val connected = remember { ConnectivityRemember.rememberConnectivity(context) }

    // Track lifecycle changes
    val isActivityPaused = remember { mutableStateOf(false) }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // Every event other than ON_PAUSE or ON_STOP, including ON_START, ON_RESUME and
        // ON_DESTROY, resets the paused flag to false.
        val observer = LifecycleEventObserver { _, event ->
            isActivityPaused.value = when (event) {
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> true
                else -> false
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)
        // The handle removes the observer when lifecycleOwner changes or this composable leaves
        // composition, so observers do not pile up.
        LifecycleObserverHandle(lifecycleOwner, observer)
    }

    // This value is read once and is expected in seconds; for example, 5 becomes timeMls 5000.
    val closeButtonTimerSeconds = remember { viewModel.intValue }
    val isAdFocused = isActivityFocused.value
    val isPaused = isActivityPaused.value
    // The close button stays disabled while the activity is unfocused or paused
    val isBusy = remember(isAdFocused, isPaused) {
        !isActivityFocused.value || isActivityPaused.value
    }

    val padding = remember {
        if (connected)
            Rect(20, 20, 20, 20)
        else
            Rect(10, 10, 10, 10)
    }
    // Keying on orientation resets the padding to its initial value after a rotation, until
    // onPaddingChanged reports a new one.
    val safePaddingPixelsPixels = remember(orientation) { mutableStateOf(padding) }

    val closeButtonVisible = remember { mutableStateOf(false) }
    // The Unit key runs this delay once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) {
        delay(500)
        closeButtonVisible.value = true
    }

    Box(modifier = Modifier.align(Alignment.TopEnd)) {
        fadeAnimatedVisibility(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .paddingFromRect(safePaddingPixelsPixels.value)
                .onPaddingChanged(safePaddingPixelsPixels.value, fullscreenUIManager) {
                    safePaddingPixelsPixels.value = it
                },
            visible = closeButtonVisible.value,
            durationMillis = 500
        ) {
            ButtonUi.AnimatedBadgeButton(
                modifier = Modifier
                    .testTag("closeButton_ClaimRewardScreen"),
                icon = R.drawable.close,
                timeMls = closeButtonTimerSeconds * 1000,
                delayMls = 400,
                isForeground = !isBusy && !viewModel.isBusy.value,
                onClick = CloseClickAction(viewModel)
            )
        }
    }
}
