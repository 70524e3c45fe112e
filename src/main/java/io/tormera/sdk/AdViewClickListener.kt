package io.tormera.sdk

import android.app.Activity

/**
 * [AdViewClickListener] is a client interface for AdView click event callbacks.
 *
 *
 * A class can extend from this interface and be bound to an AdView so the class callback methods
 * are called when the user interacts with the AdView.
 *
 *
 * @method onAdViewClicked() method is called when AdView is clicked by user.
 */
interface AdViewClickListener {
    /**
     * TormeraAdView passes its current activity here, which is null once hide() or destroy() has
     * cleared it.
     */
    fun onAdViewClicked(
        activity: Activity?,
        action: GestureType,
        clickSource: PlacementKind,
    )
}
