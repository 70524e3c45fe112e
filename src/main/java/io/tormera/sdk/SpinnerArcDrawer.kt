/*
 * Draws an arc into a DrawScope. It starts at twelve o'clock and runs clockwise, and it reads its
 * sweep, size and stroke width from Compose State on every call.
 */
package io.tormera.sdk

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

class SpinnerArcDrawer(
    private val color: Color,
    private val sweepAngle: State<Float>,
    private val sizeState: State<Float>,
    private val strokeWidthState: State<Float>
) : (DrawScope) -> Unit {

    override operator fun invoke(scope: DrawScope) = with(scope) {
        // sweepAngle is a fraction of a turn: 0.25 gives 90 degrees, and 1 gives a full ring.
        val arcSize = 360f * sweepAngle.value

        // The arc's box is centred and inset by one stroke width. If the reads give size 100 and
        // stroke 4, the box is 92 wide, with its corner 46 left of and above center.
        drawArc(
            color = color,
            startAngle = -90f,
            sweepAngle = arcSize,
            useCenter = false,
            topLeft = Offset(
                x = center.x - readFirstFloat(sizeState) / 2 + readSecondFloat(strokeWidthState),
                y = center.y - readFirstFloat(sizeState) / 2 + readSecondFloat(strokeWidthState)
            ),
            size = Size(
                width = readFirstFloat(sizeState) - readSecondFloat(strokeWidthState) * 2,
                height = readFirstFloat(sizeState) - readSecondFloat(strokeWidthState) * 2
            ),
            style = Stroke(
                width = readSecondFloat(strokeWidthState)
            )
        )
    }
}
