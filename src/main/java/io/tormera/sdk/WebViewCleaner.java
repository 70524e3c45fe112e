/*
 * Compose disposable effect result that, on dispose, marks the holder's sheet as LOADED. It then
 * stops looping and pauses every video in the holder's WebView, removes the touch listener and
 * pauses the WebView.
 */
package io.tormera.sdk;

import android.webkit.WebView;

import androidx.compose.runtime.DisposableEffectResult;

public final class WebViewCleaner implements DisposableEffectResult {
    public final EffectOwner holder;

    public WebViewCleaner(EffectOwner effectOwner) {
        this.holder = effectOwner;
    }

    @Override
    public void dispose() {
        WebView webView = this.holder.webView;
        // When the holder has no WebView, dispose returns at once and leaves the sheet state
        // unchanged.
        if (webView == null) {
            return;
        }
        this.holder.state = SheetState.LOADED;
        // The script first goes through EffectOwner.buildScript and is then loaded as a URL. It
        // turns looping off and pauses every video element on the page.
        webView.loadUrl(EffectOwner.buildScript(this.holder, "var videos = document.getElementsByTagName(\"video\");for (var i = 0; i < videos.length; i++) {   videos[i].loop = false; videos[i].pause();}"));
        webView.setOnTouchListener(null);
        webView.onPause();
    }
}
