package io.tormera.sdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.os.Build
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.ceil
import kotlin.math.max

/**
 * Lays a fullscreen screen out around the display cutout: applies the caller's cutout mode (intent
 * extra "pAOKCM") to the window and computes the padding, in dp, that keeps content clear of the
 * cutout and system bars.
 */
class FullscreenUIManager {
    private var activity: Activity? = null

    // Applies the cutout mode stored in the activity's intent, if any (read from API 30).
    fun attach(activity: Activity) {
        this.activity = activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && activity.intent.hasExtra("pAOKCM")) {
            val mode = activity.intent.getIntExtra("pAOKCM", 0)
            activity.window.attributes = activity.window.attributes.apply { layoutInDisplayCutoutMode = mode }
        }
    }

    // Draws the activity behind the system bars, then attaches as above.
    fun enableEdgeToEdge(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        attach(activity)
    }

    /**
     * Padding in dp for content at [bounds] (pixels, in the root view): on each side the larger of
     * [defaultPadding] (dp) and what the cutout and bars overlap of the content there.
     */
    fun computeInsets(context: Context, defaultPadding: Rect, bounds: Rect): Rect {
        val root = (activity ?: context.findActivity())?.window?.decorView
        val insets = root?.let { ViewCompat.getRootWindowInsets(it) }
            ?.getInsets(WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars())
        val metrics = context.resources.displayMetrics
        val width = root?.width?.takeIf { it > 0 } ?: metrics.widthPixels
        val height = root?.height?.takeIf { it > 0 } ?: metrics.heightPixels
        fun side(paddingDp: Int, insetPx: Int, distancePx: Int) =
            max(paddingDp, ceil((insetPx - distancePx) / metrics.density).toInt())
        return Rect(
            side(defaultPadding.left, insets?.left ?: 0, bounds.left),
            side(defaultPadding.top, insets?.top ?: 0, bounds.top),
            side(defaultPadding.right, insets?.right ?: 0, width - bounds.right),
            side(defaultPadding.bottom, insets?.bottom ?: 0, height - bounds.bottom),
        )
    }

    fun adjustRect(context: Context, targetRect: Rect, allowedRect: Rect): Rect =
        computeInsets(context, targetRect, allowedRect)

    private fun Context.findActivity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
}
