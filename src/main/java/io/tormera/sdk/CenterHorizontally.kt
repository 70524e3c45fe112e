/*
 * A reusable constraint block that centres a composable horizontally in its ConstraintLayout
 * parent. The private constructor makes instance the only object.
 */
package io.tormera.sdk

import androidx.constraintlayout.compose.ConstrainScope

internal class CenterHorizontally private constructor() : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.centerHorizontallyTo(scope.parent)
    }

    companion object {
        val instance: CenterHorizontally = CenterHorizontally()
    }
}
