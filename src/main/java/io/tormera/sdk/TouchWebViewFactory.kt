/*
 * Hands a pre-built WebView to a Context-to-WebView factory after attaching a touch listener to
 * it. Each touch event goes first to a GestureDetector and then to the view's own handler. The
 * view's own result decides whether the event is consumed. Single taps are reported to onGesture
 * as TAP.
 */
package io.tormera.sdk

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView

internal class TouchWebViewFactory(private val context: Context, private val webView: WebView, private val onGesture: (GestureType) -> Unit) :
    Function1<Context, WebView> {

    companion object {
        private fun dispatchTouch(
            gestureDetector: GestureDetector,
            view: View,
            motionEvent: MotionEvent
        ): Boolean {
            // The detector's return value is ignored; it only observes events so it can spot taps.
            gestureDetector.onTouchEvent(motionEvent)
            return view.onTouchEvent(motionEvent)
        }
    }

    override fun invoke(p1: Context): WebView {
        val gestureDetector = GestureDetector(context, TapGestureListener(onGesture))
        webView.setOnTouchListener { view, motionEvent ->
            dispatchTouch(
                gestureDetector,
                view,
                motionEvent
            )
        }
        return webView
    }

    class TapGestureListener(private val onGesture: (GestureType) -> Unit) :
        GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onGesture(GestureType.TAP)
            return true
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // Scrolls are not reported to onGesture.
            return false
        }
    }
}
