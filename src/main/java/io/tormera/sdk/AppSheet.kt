package io.tormera.sdk

import android.content.Context
import androidx.compose.runtime.Composable

/**
 * A store sheet for one app: loaded ahead of time, then drawn over the ad. Kotlin so that
 * renderAd is a real composable.
 */
interface AppSheet {

    fun release()

    /**
     * Suspends until loading ends and delivers the resulting SheetState.
     */
    suspend fun loadAd(context: Context, storeProduct: StoreProduct): SheetState

    val loadState: SheetState

    /**
     * Failures are reported to onError as a FetchError.
     */
    @Composable
    fun renderAd(fullscreenUIManagerScope: FullscreenUIManager, onAction: (ButtonScope) -> Unit, onError: (FetchError) -> Unit)
}
