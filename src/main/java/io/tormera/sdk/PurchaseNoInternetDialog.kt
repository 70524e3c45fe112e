/*
 * Supplies an in-app purchase product's no-internet dialog texts from string resources, and draws
 * its end-screen overlay. The overlay is a full-width install-style buy button, optionally
 * followed by a description card. It reads the current context and configuration, remembers the
 * button and description text across recompositions, and sizes the description text for tablet or
 * phone.
 */
package io.tormera.sdk

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class PurchaseNoInternetDialog(ad: Ad) : InAppPurchaseProduct(ad), AdViewFactory {
    /**
     * Reads the four strings from the given context, so they follow that context's locale; nothing
     * is cached between calls.
     */
    override fun createAdView(context: Context): NoInternetDialogTexts {
        val title = context.getString(R.string.purchase_no_internet_connection_dialog_title)
        val message = context.getString(R.string.purchase_no_internet_connection_dialog_message)
        val positiveButton = context.getString(R.string.purchase_no_internet_connection_dialog_positive_button)
        val cancelButton = context.getString(R.string.purchase_no_internet_connection_dialog_cancel_button)

        return NoInternetDialogTexts(title, message, positiveButton, cancelButton)
    }

    @Composable
    override fun renderOverlay(isMonetizationButtonLoading: State<Boolean>, showDescription: Boolean, onClick: ButtonScope.() -> Unit) {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current

        val isTablet = ScreenUtils.isTablet(context)
        val isLandscape = ScreenUtils.isLandscape(configuration.orientation)
        // remember has no keys, so the button text and description are computed once while this
        // composable stays in composition and are not refreshed if their sources change.
        val buttonText = remember { buttonTextProvider(context) }
        val descriptionText = remember { description }

        ButtonUi.typedButton(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("endScreenBuyButton_AdActivity"),
            onClick = onClick,
            text = buttonText,
            type = ActionType.INSTALL,
        )

        // Example: showDescription true on a landscape phone hides the card; with showDescription
        // false, on a tablet, or in portrait, it is drawn. The button is drawn in every case.
        val hideDescription = showDescription && isLandscape && !isTablet
        if (hideDescription) return

        // A null description draws nothing after the button.
        if (descriptionText != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = MaterialTheme.colors.secondary, shape = RoundedCornerShape(7.dp))
                    .padding(20.dp)
                    .testTag("endScreenBuyDescription_AdActivity")
            ) {
                Text(
                    modifier = Modifier
                        .fillMaxWidth(),
                    text = descriptionText,
                    color = MaterialTheme.colors.onSecondary,
                    fontSize = ScreenUtils.scaleTextSize(if (isTablet) 20.sp else 17.sp),
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = ScreenUtils.rememberAdaptiveTextSize(),
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
