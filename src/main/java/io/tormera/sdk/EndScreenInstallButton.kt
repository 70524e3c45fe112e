/*
 * An ad that draws the install button on the end screen. It also supplies the four strings of the
 * dialog shown when there is no internet connection.
 */
package io.tormera.sdk

import android.content.Context
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

internal class EndScreenInstallButton(
    ad: Advertising
) : BaseAd(ad), AdViewFactory {

    @Composable
    override fun renderOverlay(
        isMonetizationButtonLoading: State<Boolean>,
        enabled: Boolean,
        onClick: ButtonScope.() -> Unit
    ) {
        val context = LocalContext.current
        val isTablet = ScreenUtils.isTablet(context)
        // The label is computed once and kept across recompositions, so a later context change
        // does not update it.
        val label = remember { installLabel(context) }
        // The button is 70 dp tall on tablets and 55 dp tall otherwise. The tag lets UI tests find
        // it.
        val modifier = Modifier
            .height(if (isTablet) 70.dp else 55.dp)
            .testTag("endScreenInstallButton_AdActivity")
        ButtonUi.installButton(
            modifier = modifier,
            onClick = onClick,
            text = label
        )
    }

    /**
     * Returns only dialog text, not a view. Each string is read from resources, so it follows the
     * context's current locale.
     */
    override fun createAdView(context: Context): DialogStrings = DialogStrings(
        message = context.getString(R.string.user_acquisition_no_internet_connection_dialog_title),
        description = context.getString(R.string.user_acquisition_no_internet_connection_dialog_message),
        positiveText = context.getString(R.string.user_acquisition_no_internet_connection_dialog_positive_button),
        negativeText = context.getString(R.string.user_acquisition_no_internet_connection_dialog_cancel_button)
    )
}
