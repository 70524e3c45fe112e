package io.tormera.sdk

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

/**
 * Converts the difference between two [Dp] values to pixels using [density].
 */
internal class DpDifferenceToPxLambda(
	private val density: Density,
	private val minuendDp: Dp,
	private val subtrahendDp: Dp
) : () -> Float {
	
	/**
	 * This is negative when subtrahendDp is larger. For example, 10dp minus 4dp at density 2 gives
	 * 12f.
	 */
	override fun invoke(): Float {
		return density.run { (minuendDp - subtrahendDp).toPx() }
	}
	
}
