/*
 * Constraint block that places a composable between the divider's end and the parent's end,
 * centered vertically in the parent.
 */
package io.tormera.sdk

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class CenteredConstraint(private val divider: ConstrainedLayoutReference) : Function1<ConstrainScope, Unit> {

    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(divider.end)
            end.linkTo(parent.end)
            centerVerticallyTo(parent)
        }
    }
}
