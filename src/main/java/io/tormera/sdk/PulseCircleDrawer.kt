/*
 * Draw callback that paints a solid circle and, when pulsing, a second circle in the same colour.
 * That circle's radius scale and alpha come from State values read at each draw.
 */
package io.tormera.sdk

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class PulseCircleDrawer(
    private val circleColor: Color,
    private val pulsing: Boolean,
    private val radiusScale: State<Float>,
    private val alpha: State<Float>
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        scope.apply {
            // Half the longer side, for example 50 for a 100×60 area.
            val mainRadius = size.maxDimension / 2
            this.drawCircle(color = circleColor, radius = mainRadius)

            if (pulsing) {
                val pulseRadiusFloat = mainRadius * radiusScale.value
                this.drawCircle(
                    color = circleColor.copy(alpha = alpha.value),
                    radius = pulseRadiusFloat
                )
            }
        }
    }
}
