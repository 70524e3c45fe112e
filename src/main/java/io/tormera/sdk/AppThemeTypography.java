/*
 * Builds one Compose Material Typography in a static initializer. Its body1 style is 14 sp with
 * normal weight, and its h1 and h2 styles are 16 sp and bold. All three use the default font
 * family, a 24 sp line height and their own letter spacing.
 */
package io.tormera.sdk;

import androidx.compose.material.Typography;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.SystemFontFamily;
import androidx.compose.ui.unit.TextUnitKt;

public final class AppThemeTypography {
    // Custom h1, h2 and body1 styles; all other styles keep their defaults
    public static final Typography typography;

    static {
        SystemFontFamily bodyFamily = FontFamily.Companion.getDefault();
        FontWeight normal = FontWeight.Companion.getNormal();
        // getSp returns the TextUnit as a packed long, so sizes, line heights and spacings are
        // carried as long values, not plain numbers.
        long bodySize = TextUnitKt.getSp(14);
        long bodyLineHeight = TextUnitKt.getSp(24);
        // Body text gets 0.1 sp of letter spacing, while h1 and h2 use 0 sp.
        long bodyLetterSpacing = TextUnitKt.getSp(0.1);
        TextStyle body1 = new TextStyle(0L, bodySize, normal, null, null, bodyFamily, null, bodyLetterSpacing, null, null,
                null, 0L, null, null, null, null, bodyLineHeight, null, 196441, null);
        SystemFontFamily h1Family = FontFamily.Companion.getDefault();
        FontWeight bold = FontWeight.Companion.getBold();
        long h1Size = TextUnitKt.getSp(16);
        long h1LineHeight = TextUnitKt.getSp(24);
        long h1LetterSpacing = TextUnitKt.getSp(0);
        TextStyle h1 = new TextStyle(0L, h1Size, bold, null, null, h1Family, null, h1LetterSpacing, null, null, null, 0L,
                null, null, null, null, h1LineHeight, null, 196441, null);
        // h2 is built with the same size, weight, family, spacing and line height as h1, so the
        // two headings render alike. Each heading still gets its own TextStyle instance.
        SystemFontFamily h2Family = FontFamily.Companion.getDefault();
        FontWeight bold2 = FontWeight.Companion.getBold();
        long h2Size = TextUnitKt.getSp(16);
        long h2LineHeight = TextUnitKt.getSp(24);
        long h2LetterSpacing = TextUnitKt.getSp(0);
        TextStyle h2 = new TextStyle(0L, h2Size, bold2, null, null, h2Family, null, h2LetterSpacing, null, null, null, 0L,
                null, null, null, null, h2LineHeight, null, 196441, null);
        // h1 and h2 take the second and third positions and body1 the tenth; the other style
        // positions are passed as null.
        typography = new Typography(null, h1, h2, null, null, null, null, null, null, body1, null, null, null, null,
                15865, null);
    }
}
