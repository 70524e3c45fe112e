package io.tormera.sdk

import android.webkit.WebView

/**
 * Holds a sheet's WebView and its state, read and written by WebViewCleaner when the sheet
 * leaves the composition.
 */
open class EffectOwner {
    @JvmField
    var webView: WebView? = null

    @JvmField
    var state: SheetState = SheetState.IDLE

    companion object {
        /**
         * Wraps a script as a javascript: URL for WebView.loadUrl.
         */
        @JvmStatic
        fun EffectOwner.buildScript(script: String): String = "javascript:(function() {$script})()"
    }
}
