/*
 * Adapts SurfaceHolder.Callback to one lambda, which receives the view and holder when the surface
 * is created and the view with null when it is destroyed. Size changes are ignored.
 */
package io.tormera.sdk

import android.view.SurfaceHolder
import android.view.SurfaceView

class SurfaceCallback(
    private val callback: (SurfaceView, SurfaceHolder?) -> Unit,
    private val surfaceView: SurfaceView
) : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {
        callback(surfaceView, holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        callback(surfaceView, null)
    }
}
