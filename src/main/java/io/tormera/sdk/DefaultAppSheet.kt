/*
 * Both methods share one WebView and a state field inherited from EffectOwner. The flow is loadAd,
 * then renderAd, then release. loadAd runs on the main dispatcher and suspends until the page
 * finishes. It moves the state from LOADING to LOADED or FAILED. renderAd shows that same view,
 * sets SHOWING and reports NOT_FOUND when nothing usable was loaded. release destroys the view and
 * returns the state to IDLE.
 */
package io.tormera.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * The store page of one app in a WebView: loadAd loads it off screen, renderAd shows it in a
 * sheet. The page address is the store page base (setting tormera.store.url) plus the appName.
 */
internal class DefaultAppSheet(
    private val logger: Logger,
    private val mainDispatcher: CoroutineDispatcher,
) : EffectOwner(), AppSheet {

    /**
     * Reads the inherited field, so it also shows writes made from outside this class.
     */
    override val loadState: SheetState get() = state

    @SuppressLint("SetJavaScriptEnabled")
    override suspend fun loadAd(context: Context, storeProduct: StoreProduct): SheetState = withContext(mainDispatcher) {
        // An existing view is reused across loads. A new one is built on the application context,
        // so it does not hold an activity.
        val view = webView ?: WebView(context.applicationContext).also { webView = it }
        view.settings.javaScriptEnabled = true
        state = SheetState.LOADING
        // The appName is appended as is, so the base must end where the product id starts, as the
        // default's "id=" does.
        val url = System.getProperty(STORE_URL_SETTING, DEFAULT_STORE_URL) + storeProduct.appName
        logger.debug("appSheet.load - $url")
        // The coroutine resumes from onPageFinished with LOADED, or with FAILED when the main
        // frame reported an error.
        state = suspendCancellableCoroutine { continuation ->
            view.webViewClient = object : WebViewClient() {
                private var failed = false

                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    // Errors in subresources such as images or scripts do not fail the load.
                    if (request.isForMainFrame) failed = true
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    // The isActive check makes sure only the first finished page resumes, and
                    // never after cancellation.
                    if (continuation.isActive) continuation.resume(if (failed) SheetState.FAILED else SheetState.LOADED)
                }
            }
            // The client is set before loading, so this page's callbacks reach it.
            view.loadUrl(url)
        }
        state
    }

    @Composable
    override fun renderAd(fullscreenUIManagerScope: FullscreenUIManager, onAction: (ButtonScope) -> Unit, onError: (FetchError) -> Unit) {
        val view = webView
        // This covers a sheet that was never loaded, already released, or whose load failed.
        if (view == null || state == SheetState.FAILED) {
            onError(FetchError.NOT_FOUND)
            return
        }
        val context = LocalContext.current
        // Keyed on the view, so the factory is rebuilt only when a new WebView replaces it.
        val factory = remember(view) { TouchWebViewFactory(context, view, onAction) }
        // Closing the sheet ends it without an install: the caller hears it as INTERNAL_ERROR.
        FullscreenContainer(fullscreenUIManagerScope, onClose = { onError(FetchError.INTERNAL_ERROR) }) {
            AndroidView(factory = factory, modifier = Modifier)
        }
        // This runs when the view enters the composition; DisposableEffectFactory supplies the
        // dispose result for this sheet.
        DisposableEffect(view) {
            state = SheetState.SHOWING
            view.onResume()
            DisposableEffectFactory(this@DefaultAppSheet)(this)
        }
    }

    override fun release() {
        webView?.destroy()
        // Clearing the field makes the next loadAd build a new view.
        webView = null
        state = SheetState.IDLE
    }

    private companion object {
        const val STORE_URL_SETTING = "tormera.store.url"
        const val DEFAULT_STORE_URL = "https://play.google.com/store/apps/details?id="
    }
}
