/*
 * Starts a hide transition, waits 250 ms, then calls onHidden.
 */
package io.tormera.sdk

import androidx.compose.animation.core.MutableTransitionState
import kotlinx.coroutines.delay

suspend fun hideAfterDelay(
	transitionState: MutableTransitionState<Boolean>,
	onHidden: () -> Unit,
) {
	transitionState.targetState = false
	delay(250)
	onHidden()
}
