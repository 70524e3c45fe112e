/*
 * Gathers device, screen, storage, locale and time-zone facts into a flat string map for
 * reporting. collectDeviceInfo reads most values at call time and gets the screen size from
 * getScreenSize. Maker and model are read once, when the DeviceInfo object initializes. The single
 * collector instance holds no fields, so repeated calls simply re-read the device.
 */
package io.tormera.sdk

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.view.WindowInsetsCompat
import java.util.Locale
import java.util.TimeZone

object DeviceInfo {
    val manufacturer: String = Build.MANUFACTURER
    val model: String = Build.MODEL

    val collector: DeviceInfoCollector = DeviceInfoCollector()

    class DeviceInfoCollector() {
        fun collectDeviceInfo(context: Context): Map<String, String> {
            val (width, height) = getScreenSize(context)

            val path = Environment.getDataDirectory().path
            val stat = StatFs(path)
            // Free bytes on the data partition are block size times available blocks, e.g. 4096 ×
            // 1,000,000 = 4,096,000,000; both factors are Long, so large volumes do not overflow
            // Int.
            val bytesAvailable: Long = stat.blockSizeLong * stat.availableBlocksLong

            // Any orientation other than landscape, including undefined, reports portrait;
            // timezone_offset is the current UTC offset in whole seconds with daylight saving
            // included, e.g. +5:30 gives 19800000 ms / 1000 = 19800.
            return mapOf(
                "platform" to "android",
                "device_make" to manufacturer,
                "device_model" to model,
                "os_name" to "android",
                "os_version" to Build.VERSION.RELEASE,
                "device_orientation" to if (context.resources.configuration
                        .orientation == Configuration.ORIENTATION_LANDSCAPE
                ) "landscape" else "portrait",
                "device_type" to context.resources.getString(R.string.device_type),
                "screen_width" to width.toString(),
                "screen_height" to height.toString(),
                "device_language" to Locale.getDefault().language,
                "available_space" to bytesAvailable.toString(),
                "timezone_offset" to (TimeZone.getDefault()
                    .getOffset(System.currentTimeMillis()) / 1000).toString()
            )
        }

        fun getScreenSize(context: Context): Pair<Int, Int> {
            val windowManager =
                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()

            // From API 30 the size is the window bounds minus system-bar insets, which are counted
            // even while the bars are hidden; earlier versions fill the metrics from the
            // deprecated default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars())

                val insetsWidth = insets.right + insets.left
                val insetsHeight = insets.top + insets.bottom

                // Example: bounds of 1080×2400 with a 63 px top bar and a 126 px bottom bar give
                // 1080×2211.
                displayMetrics.widthPixels = windowMetrics.bounds.width() - insetsWidth
                displayMetrics.heightPixels = windowMetrics.bounds.height() - insetsHeight
            } else {
                val display = windowManager.defaultDisplay

                @Suppress("DEPRECATION")
                display.getMetrics(displayMetrics)
            }

            return Pair(displayMetrics.widthPixels, displayMetrics.heightPixels)
        }
    }
}
