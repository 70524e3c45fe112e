/*
 * Serves as an AppState callback: each state received launches resumeReward for the parent on its
 * mainDispatcher.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StateChangeHandler(
    private val parent: PlaybackViewModel
) : Function1<AppState, Unit> {

    override fun invoke(state: AppState) {
        CoroutineScope(parent.mainDispatcher).launch { resumeReward(parent, state) }
    }
}
