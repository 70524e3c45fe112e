/*
 * Draws the end card of a reward claim screen in Compose. A centred column holds a title, then
 * either a product row or an icon, then a message and the claim button. The view model's claim
 * state is mapped into display content once per state change. Sizes, spacing and padding shrink
 * when rememberConnectivity reports no connection. MiniCtaRow builds the product row and takes the
 * mini call-to-action button as a slot, which ShowEndCard fills from the view model.
 */
package io.tormera.sdk

import io.tormera.sdk.ConnectivityRemember.rememberConnectivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ShowEndCard(
    viewModel: RewardClaimViewModel,
    onMiniCTAButtonClick: (ButtonScope) -> Unit,
    onCTAButtonClick: (ButtonScope) -> Unit,
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isConnected = rememberConnectivity(context)
    val isLandscape = remember(configuration.orientation) { ScreenUtils.isLandscape(configuration.orientation) }
    val claimState = viewModel.claimState.value

    // Keyed on claimState, so the mapping reruns only when the claim state changes. A change of
    // context alone does not rebuild it.
    val content = remember(claimState) { RewardDialogMapper.toDialogState(claimState, context) }

    // Gaps and top padding are 30dp when connected and 20dp when not. Bottom padding drops to 20dp
    // only when the screen is landscape and offline.
    Column(
        verticalArrangement = Arrangement.spacedBy(if (isConnected) 30.dp else 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.padding(
            start = 30.dp,
            top = if (isConnected) 30.dp else 20.dp,
            end = 30.dp,
            bottom = if (isLandscape && !isConnected) 20.dp else 30.dp,
        ),
    ) {
        Text(
            text = content.title,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colors.onSecondary,
            fontSize = ScreenUtils.scaleTextSize(if (isConnected) 32.sp else 22.sp),
            fontWeight = FontWeight.Bold,
            letterSpacing = ScreenUtils.rememberAdaptiveTextSize(),
            textAlign = TextAlign.Center,
        )

        // The product row and the claim button share this width. It is 390dp when connected,
        // otherwise 340dp in landscape, otherwise full width, so a connection wins even in
        // landscape.
        val contentSize = Modifier.align(Alignment.CenterHorizontally).run {
            when {
                isConnected -> width(390.dp)
                isLandscape -> width(340.dp)
                else -> fillMaxWidth()
            }
        }

        // Only a ProductOffer state shows the product row with the mini CTA. Every other state
        // shows just the icon through DynamicImageSized.
        when (content.state) {
            is OfferContent.ProductOffer -> {
                MiniCtaRow(modifier = contentSize, content = content) {
                    viewModel.MiniCtaContent(onMiniCTAButtonClick)
                }
            }
            else -> {
                DynamicImageSized(content.icon)
            }
        }

        // The fixed height of 80dp or 60dp keeps the button's position the same whatever the
        // message length. A null message renders as empty text.
        Text(
            text = content.message.orEmpty(),
            modifier = Modifier.fillMaxWidth()
                .height(height = if (isConnected) 80.dp else 60.dp),
            color = MaterialTheme.colors.onSecondary,
            fontSize = ScreenUtils.scaleTextSize(if (isConnected) 20.sp else 17.sp),
            fontWeight = FontWeight.SemiBold,
            letterSpacing = ScreenUtils.rememberAdaptiveTextSize(),
            textAlign = TextAlign.Center,
        )

        // The view model draws the claim button, sized with the same modifier as the product row.
        viewModel.ClaimButtonContent(contentSize, onCTAButtonClick)
    }
}

@Composable
internal fun MiniCtaRow(
    modifier: Modifier,
    content: ClaimRewardContent,
    miniCTAButton: @Composable () -> Unit,
) {
    val context = LocalContext.current
    val isConnected = rememberConnectivity(context)
    // This one value sets the corner radius, the inner padding and the gaps: 20dp online and 10dp
    // offline.
    val padding = if (isConnected) 20.dp else 10.dp

    // Clip comes before background so the colour fills only the rounded shape. Padding comes after
    // so it sits inside that fill.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(padding))
            .background(MaterialTheme.colors.secondary)
            .padding(padding),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Absolute.spacedBy(padding),
    ) {
        DynamicImageCompact(content.icon)
        // Without a product name, the text and its weight(1f) filler are skipped, so the button
        // follows the icon directly.
        content.productName?.let {
            Text(
                text = it,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colors.onSecondary,
                fontSize = ScreenUtils.scaleTextSize(if (isConnected) 20.sp else 16.sp),
                fontWeight = FontWeight.SemiBold,
                letterSpacing = ScreenUtils.rememberAdaptiveTextSize(),
                lineHeight = ScreenUtils.scaleTextSize(if (isConnected) 24.sp else 18.sp),
            )
        }
        miniCTAButton()
    }
}
