/*
 * Adapts a ButtonScope callback into handleAdAction on the activity's view model, passing the
 * activity along with each action.
 */
package io.tormera.sdk.open.ads

import io.tormera.sdk.ButtonScope

class AdActionForwarder(
    private val activity: AdActivity
) : Function1<ButtonScope, Unit> {

    override fun invoke(action: ButtonScope) {
        activity.viewModel.handleAdAction(activity, action)
    }
}
