/*
 * Adds two jobs to the ImageSource it extends: building an AdView's texts from a Context, and
 * composing the overlay that observes a loading State.
 */
package io.tormera.sdk

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal interface AdViewFactory : ImageSource {

    fun createAdView(context: Context): AdView

    /**
     * onClick receives button actions.
     */
    @Composable
    fun renderOverlay(isMonetizationButtonLoading: State<Boolean>, enabled: Boolean, onClick: ButtonScope.() -> Unit)
}
