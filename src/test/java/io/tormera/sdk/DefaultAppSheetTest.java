/*
 * Follows DefaultAppSheet through one load, show and release. loadAd is started undispatched on
 * the unconfined dispatcher, so it runs inside async up to its suspension, and the test can
 * inspect the WebView it created. The page URL is the tormera.store.url prefix with the product id
 * appended. The Deferred completes LOADED only after the WebView client's onPageFinished.
 * Disposing WebViewCleaner after a show returns the state to LOADED and loads a javascript: URL.
 * release drops the WebView and returns the state to IDLE.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app sheet: loading the app's store page, and the state it is left in after showing. */
@RunWith(RobolectricTestRunner.class)
public class DefaultAppSheetTest {

    @Test
    public void loadsTheStorePageUntilFinishedAndIsLoadedAgainAfterShowing() {
        // Set before loadAd runs, which appends the product id to this prefix, as the URL asserted
        // below shows.
        System.setProperty("tormera.store.url", "http://127.0.0.1/store?id=");
        DefaultAppSheet sheet = new DefaultAppSheet(new ClassLogger("test"), Dispatchers.getUnconfined());
        // A StoreProduct given as a lambda: its single method returns the id.
        StoreProduct product = () -> "example.game";
        Deferred<SheetState> result = BuildersKt.async(GlobalScope.INSTANCE, Dispatchers.getUnconfined(),
                CoroutineStart.UNDISPATCHED, (scope, continuation) ->
                        sheet.loadAd(RuntimeEnvironment.getApplication(), product, continuation));

        WebView view = sheet.webView;
        assertEquals("http://127.0.0.1/store?id=example.game", shadowOf(view).getLastLoadedUrl());
        // Still suspended: loadAd completes only when the page reports finished.
        assertFalse("waits for the page", result.isCompleted());
        assertEquals(SheetState.LOADING, sheet.getLoadState());

        shadowOf(view).getWebViewClient().onPageFinished(view, "http://127.0.0.1/store?id=example.game");
        assertEquals(SheetState.LOADED, result.getCompleted());

        // Sets the state by hand, as a show of the sheet would.
        sheet.state = SheetState.SHOWING;
        new WebViewCleaner(sheet).dispose(); // what leaving the composition runs
        assertEquals("can be shown again", SheetState.LOADED, sheet.getLoadState());
        assertTrue("videos stopped", shadowOf(view).getLastLoadedUrl().startsWith("javascript:"));

        sheet.release();
        assertNull(sheet.webView);
        assertEquals(SheetState.IDLE, sheet.getLoadState());
    }
}
