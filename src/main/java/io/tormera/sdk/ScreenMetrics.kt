package io.tormera.sdk

import android.content.Context

object ScreenMetrics {
    // The display's width and height in pixels, in the current orientation.
    fun getScreenSize(context: Context): Pair<Int, Int> =
        context.resources.displayMetrics.let { it.widthPixels to it.heightPixels }
}
