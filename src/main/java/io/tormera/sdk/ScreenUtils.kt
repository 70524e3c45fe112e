/*
 * Groups screen-metric helpers and Compose Modifier extensions inside the ScreenUtils object, so
 * callers need it in scope to use the extensions. Size checks read display metrics:
 * smallestWidthDp feeds isTablet, which in turn picks the adaptive text size. dpToPx and pxToDp
 * use system-wide metrics rather than a Context. The remaining modifiers connect click, padding
 * and gesture callbacks.
 */
package io.tormera.sdk

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

object ScreenUtils {

@JvmStatic
fun isTablet(context: Context): Boolean {
	val smallestWidth = smallestWidthDp(context)
	// The check is strictly greater than 600, so exactly 600 dp is not a tablet. For example,
	// 1080x2340 px at density 2.625 gives about 411 dp, so the result is false.
	return smallestWidth > 600
}

fun smallestWidthDp(context: Context): Float {

	val metrics = context.resources.displayMetrics
	val widthPixels = metrics.widthPixels
	val heightPixels = metrics.heightPixels

	// Smaller of the two screen dimensions, in pixels
	val smallestWidthPx = minOf(widthPixels, heightPixels)

	// Convert to density-independent pixels (dp)
	return smallestWidthPx / metrics.density
}


/**
 * composed lets remember give each modified element its own interaction source. indication = null
 * removes the ripple.
 */
fun Modifier.clickableWithoutRipple(onClick: () -> Unit): Modifier = this.composed {
	val interactionSource = remember { MutableInteractionSource() }
	clickable(
		interactionSource = interactionSource,
		indication = null,
		onClick = onClick,
	)
}

fun Modifier.withPadding(
	rect: Rect,
) = let {
	// Rect values are used as dp without any pixel conversion. The resulting padding is appended
	// to the receiver with then.
	Modifier.padding(
		start = Dp(rect.left.toFloat()),
		top = Dp(rect.top.toFloat()),
		end = Dp(rect.right.toFloat()),
		bottom = Dp(rect.bottom.toFloat()),
	)
}.let {
	this.then(it)
}

fun dpToPx(dp: Int): Int {
	// The result is truncated: 10 dp at density 2.75 gives 27.
	val density = Resources.getSystem().displayMetrics.density;
	return (dp * density).toInt()
}

fun Modifier.onPaddingChanged(
	defaultPadding: Rect,
	fullscreenUIManager: FullscreenUIManager,
	onPadding: (Rect) -> Unit,
) = composed {
	val context = LocalContext.current
	// BoundsChangedCallback runs on each global positioning, receiving the default padding,
	// manager and context.
	onGloballyPositioned(
		BoundsChangedCallback(
			callback = onPadding,
			helper = fullscreenUIManager,
			context = context,
			targetRect = defaultPadding,
		)
	)
}


@Composable
fun rememberAdaptiveTextSize(): TextUnit = LocalContext.current.let { context ->

	remember { if (isTablet(context)) 0.3.sp else 0.4.sp }.let { defaultTextSize ->
		scaleTextSize(defaultTextSize)
	}
}

@Composable
fun scaleTextSize(defaultTextSize: TextUnit): TextUnit {
	val scale = LocalDensity.current.fontScale
	// Dividing by fontScale cancels user font scaling: 0.4 sp at fontScale 2 becomes 0.2 sp.
	return (defaultTextSize.value / scale).sp
}

fun pxToDp(px: Int): Int {
	val density = Resources.getSystem().displayMetrics.density;
	// The result is truncated: 100 px at density 2.75 gives 36.
	return (px / density).toInt()
}

fun Modifier.withDragGesture(
	onClick: (GestureType, Offset, IntSize) -> Unit,
) = composed {
	// dragStartTime is shared by both pointerInput blocks, while dragBias and offset go only to
	// the drag collector.
	val dragStartTime = remember {
		mutableStateOf(0L)
	}
	val dragBias = remember {
		mutableStateOf(0f)
	}
	val offset = remember { mutableStateOf(Offset(0f, 0f)) }
	pointerInput(Unit) {
		tapGestures(
			gestureCallback = onClick,
			pressTime = dragStartTime,
		)
	}.pointerInput(Unit) { DragGestureCollector(dragBias, offset, dragStartTime, onClick).collect(this) }
}

fun isLandscape(orientation: Int): Boolean = orientation == Configuration.ORIENTATION_LANDSCAPE
}
