/*
 * Shows an ad-linked web page full screen with a close button, and puts a no-connection message
 * over it when the page's main document fails to load. onCreate attaches a FullscreenUIManager and
 * then sets the Compose content. The Boolean state error is the one value shared between the
 * WebView callbacks and the composition. BrowserClient clears it whenever a page starts and sets
 * it on a main-frame error. hasError exposes that same state read-only to composables, and
 * BrowserScreen takes the flag as a plain Boolean from its caller.
 */
package io.tormera.sdk.open.ads

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import io.tormera.sdk.FullscreenUIManager
import io.tormera.sdk.OrientationActivity
import io.tormera.sdk.R

/**
 * In-app browser for the links of an ad (the privacy policy): shows the page of the
 * "BROWSER_URL_EXTRA" extra in a WebView under a close button, or a no-connection message when the
 * page fails to load.
 */
class BrowserActivity : OrientationActivity() {
    /**
     * Compose state rather than a plain field, so a write from the WebView callback makes readers
     * of hasError recompose; starting false means no message shows before the first load.
     */
    private val error: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Same object as error, typed as State, so composables can read the flag but not assign it.
     */
    val hasError: State<Boolean> get() = error

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FullscreenUIManager().attach(this)
        setContent { BrowserSurface(this) }
    }

    @Composable
    fun BrowserScreen(url: String, error: Boolean) {
        Column(Modifier.fillMaxSize()) {
            // Closing finishes the whole activity rather than going back in the WebView's history.
            IconButton(onClick = { finish() }, modifier = Modifier.padding(4.dp).size(40.dp)) {
                Image(painterResource(R.drawable.baseline_close), contentDescription = null)
            }
            Box(Modifier.fillMaxSize()) {
                // The factory runs only when the view is first composed, so loadUrl fires only
                // then; with no update block, recomposing with another url leaves the page as it
                // is.
                AndroidView(
                    factory = { context ->
                        WebView(context).apply {
                            webViewClient = BrowserClient()
                            loadUrl(url)
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )
                // Declared after the AndroidView in the Box, so the text draws over the WebView
                // instead of replacing it, and the page stays underneath.
                if (error) {
                    Text(
                        stringResource(R.string.browser_no_connection),
                        color = Color.Black,
                        modifier = Modifier.align(Alignment.Center).fillMaxWidth().padding(24.dp)
                    )
                }
            }
        }
    }

    // A main-frame load error shows the message; a new page load clears it.
    private inner class BrowserClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Resetting on each start means a retry, or a link followed after an error, hides the
            // message as soon as the new page begins.
            error.value = false
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, webError: WebResourceError?) {
            // The != false test is true for a null request as well as for a main-frame one; a
            // failing image or script (isForMainFrame false) leaves the page up without the
            // message.
            if (request?.isForMainFrame != false) error.value = true
        }
    }
}
