/*
 * Passes each surface update from VideoSurface to the view model's ad player, which receives the
 * view and a holder that may be null.
 */
package io.tormera.sdk.open.ads

import android.view.SurfaceHolder
import android.view.SurfaceView

class SurfaceLifecycleLambda(
    private val activity: AdActivity
) : Function2<SurfaceView, SurfaceHolder?, Unit> {

    override fun invoke(view: SurfaceView, holder: SurfaceHolder?) {
        activity.viewModel.adPlayer.attachSurface(view, holder)
    }
}
