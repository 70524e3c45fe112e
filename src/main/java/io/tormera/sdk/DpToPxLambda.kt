/*
 * Each invoke converts dp to pixels with the given density.
 */
package io.tormera.sdk

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

internal class DpToPxLambda(val density: Density, val dp: Dp) : Function0<Float> {
    override fun invoke(): Float = density.run { dp.toPx() }
}
