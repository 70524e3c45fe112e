/*
 * Reports true only when every bit of the given flag is set in the params' gravity.
 */
package io.tormera.sdk

import android.widget.FrameLayout

internal class GravityChecker(private val params: FrameLayout.LayoutParams) : (Int) -> Boolean {
    override fun invoke(flag: Int): Boolean {
        return (params.gravity and flag) == flag
    }
}
