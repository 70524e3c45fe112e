/*
 * Does the same forwarding as AdActionForwarder: each ButtonScope action goes to handleAdAction on
 * the activity's view model, together with the activity.
 */
package io.tormera.sdk.open.ads

import io.tormera.sdk.ButtonScope

class AdActionRelay(
    private val activity: AdActivity
) : Function1<ButtonScope, Unit> {

    override fun invoke(action: ButtonScope) {
        activity.viewModel.handleAdAction(activity, action)
    }
}
