/*
 * Wraps Compose content in a MaterialTheme built from a fixed palette and the app typography.
 * Before that, it can restyle the hosting window's system bars. The window comes from an enclosing
 * dialog if there is one, and otherwise from the Activity found by walking the context chain. The
 * bar changes run in a SideEffect, so they are applied only after a composition succeeds.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import io.tormera.sdk.ThemeColors.accentAmber
import io.tormera.sdk.ThemeColors.backgroundDark
import io.tormera.sdk.ThemeColors.primaryGreen
import io.tormera.sdk.ThemeColors.primaryText
import io.tormera.sdk.ThemeColors.secondaryText
import io.tormera.sdk.ThemeColors.surfaceDark

internal object AppTheme {

    /**
     * Dark surfaces with an amber primary and a black background, even though it is built with
     * lightColors.
     */
    val lightColors = lightColors(
        primary = accentAmber,
        primaryVariant = primaryGreen,
        secondary = surfaceDark,
        secondaryVariant = secondaryText,
        background = Color.Black,
        surface = backgroundDark,
        onPrimary = Color.Black,
        onSecondary = primaryText,
        onBackground = primaryText,
        onSurface = primaryText
    )

    @Composable
    fun themedContent(
        darkTheme: Boolean = isSystemInDarkTheme(),
        applySystemUi: Boolean = true,
        content: @Composable () -> Unit
    ) {
        // The palette is always lightColors, whatever darkTheme says; its black background colors
        // the status bar below, so the bar's icons are always light.
        val colors = lightColors
        val view = LocalView.current

        // A Compose dialog's view sits in its own window, so that window is checked first. This
        // way the dialog's bars are styled instead of those of the Activity behind it.
        val window =
            (view.parent as? DialogWindowProvider)?.window
                ?: view.context.findActivity()?.window

        // Skipped in the layout preview, when the caller opts out, or when no window could be
        // found.
        if (!view.isInEditMode && applySystemUi && window != null) {
            // Runs after every successful recomposition, so the bar settings are applied again
            // each time.
            SideEffect {
                window.statusBarColor = colors.background.toArgb()

                // Light status bar appearance is switched off, which gives light icons on the
                // black bar.
                WindowCompat.getInsetsController(window, view)?.apply {
                    isAppearanceLightStatusBars = false
                }

                // Hides the status and navigation bars. A swipe shows them only briefly, and they
                // then hide again.
                WindowInsetsControllerCompat(window, window.decorView).apply {
                    hide(WindowInsetsCompat.Type.systemBars())
                    systemBarsBehavior =
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
        }

        MaterialTheme(
            colors = colors,
            typography = appTypography,
            content = content
        )
    }
}

// Walks the ContextWrapper chain up to the hosting Activity, if any.
private fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
