/*
 * Opaque ARGB colors for a dark theme: two backgrounds, green and amber accents, and three text
 * shades.
 */
package io.tormera.sdk

import androidx.compose.ui.graphics.Color

internal object ThemeColors {
    val backgroundDark = Color(0xFF1C1C1E)
    val surfaceDark = Color(0xFF2C2C2E)
    val primaryGreen = Color(0xFF01875F)
    val accentAmber = Color(0xFFFFD179)

    val primaryText = Color(0xFFF2F2F2)
    val secondaryText = Color(0xFFBDBDBD)
    val tertiaryText = Color(0xFF4F4F4F)
}
