/*
 * Shows a reward offer in two stages: first a claim offer with a pill header button, then, after a
 * tap with visible false, a purchase offer with a purchase button and a No thank you link. State
 * starts as ImageProductOffer, and showAd replaces it with PlainProductOffer and runs the pending
 * action. renderOverlay picks the layout from the current state type. Purchases of currentRewards
 * go through inAppPurchaseManager, marked bulk when visible is true and single otherwise, and the
 * loading flags animate the matching buttons.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ClaimRewardScreen(
    logger: Logger,
    private val inAppPurchaseManager: PurchaseMonetizationHandler,
    configProvider: ConfigProvider,
    imageLoader: ImageLoader,
    dataSource: PendingAction?,
    currentRewards: List<MonetizationReward>,
    allRewards: List<MonetizationReward>,
    mainDispatcher: CoroutineDispatcher
) : RewardsViewModel(
    inAppPurchaseManager,
    allRewards,
    configProvider,
    logger,
    dataSource,
    imageLoader,
    currentRewards,
    mainDispatcher
) {
    /**
     * This is the claim stage. The label provider resolves its text only when a Context is
     * supplied, and showAd later rebuilds the state from the same rewardState.
     */
    override var state: OfferContent = ImageProductOffer(
        rewardCount,
        rewardState.title,
        rewardState.loadImage(imageLoader),
        PurchaseAfterClaimLabel.instance,
        rewardState.buttonTextProvider
    )

    /**
     * Ignores visibility changes. showAd takes visibility as its own argument.
     */
    override fun setVisible(visible: Boolean) {
    }

    @Composable
    override fun renderHeader(onMiniCTAButtonClick: (GestureType) -> Unit) {
        val context = LocalContext.current
        // Remembered so the tablet check runs once, not on every recomposition.
        val isTablet = remember { ScreenUtils.isTablet(context) }

        // Tablet and phone sizes differ: 50 dp height with 22 sp text on tablets, 40 dp with 14 sp
        // otherwise. The button animates while isBulkLoading is true.
        ButtonUi.pillButton(
            Modifier.height(if (isTablet) 50.dp else 40.dp),
            onMiniCTAButtonClick,
            false,
            rewardState.buttonTextProvider(context),
            ButtonUi.backgroundColor(ActionType.INSTALL),
            ButtonUi.contentColor(ActionType.INSTALL),
            false,
            ScreenUtils.scaleTextSize(if (isTablet) 22.sp else 14.sp),
            0.dp,
            fontWeight = FontWeight.SemiBold,
            animated = isBulkLoading.value
        )
    }

    /**
     * Draws nothing in the content slot.
     */
    @Composable
    override fun renderContent(
        fullscreenUIManager: FullscreenUIManager,
        onClick: (GestureType) -> Unit, onClose: (CloseEvent) -> Unit
    ) {
    }

    @Composable
    override fun renderOverlay(
        modifier: Modifier,
        state: State<OfferContent>,
        onCTAButtonClick: (GestureType) -> Unit
    ) {
        val context = LocalContext.current
        // Keyed on state.value, so the dialog content is mapped again only when the offer object
        // changes.
        val content = remember(state.value) {
            RewardDialogMapper.toDialogState(state.value, context)
        }

        // This is true for the purchase stage (PlainProductOffer). ImageProductOffer and any other
        // state fall through to renderClaimRewards.
        val isImageProductOffer = remember(state.value) {
            state.value is PlainProductOffer
        }
        if (isImageProductOffer) {
            purchaseContent(modifier, content, onCTAButtonClick)
        } else {
            renderClaimRewards(modifier, content, onCTAButtonClick)
        }
    }

    @Composable
    fun renderClaimRewards(
        modifier: Modifier,
        content: ClaimRewardContent,
        onCTAButtonClick: (GestureType) -> Unit
    ) {

        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // A zero-alpha empty text with 10 dp padding still takes layout space. It reserves a
            // row in the column, as the No thank you text does in purchaseContent.
            Text(
                text = "",
                modifier = Modifier
                    .padding(10.dp).alpha(0f)
                    .testTag("emptyButtonIAP_ClaimRewardScreen"),
                color = MaterialTheme.colors.onBackground
            )
            // The badge shows content.buttonNumber next to the claim label.
            ButtonUi.typedButton(
                text = content.buttonText,
                type = ActionType.PRIMARY,
                badgeCount = content.buttonNumber,
                modifier = modifier.testTag("claimRewardsButtonIAP_ClaimRewardScreen"),
                onClick = onCTAButtonClick
            )
        }
    }

    @Composable
    fun purchaseContent(
        modifier: Modifier,
        content: ClaimRewardContent,
        onCTAButtonClick: (GestureType) -> Unit
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // This button animates only while isSingleLoading is true.
            ButtonUi.typedButton(
                text = content.buttonText,
                type = ActionType.INSTALL,
                modifier = modifier.testTag("purchaseButtonIAP_ClaimRewardScreen"),
                onClick = onCTAButtonClick,
                animated = isSingleLoading.value
            )

            Text(
                text = stringResource(R.string.no_thank_you),
                modifier = Modifier
                    .clickable {
                        // Each click starts a new coroutine on mainDispatcher in a fresh scope, so
                        // the work is not cancelled when this composable leaves the composition.
                        CoroutineScope(mainDispatcher).launch {
                            NoThankYouLambda(this@ClaimRewardScreen)()
                        }
                    }
                    .padding(10.dp)
                    .testTag("NoThankYouButtonIAP_ClaimRewardScreen"),
                color = MaterialTheme.colors.onBackground
            )
        }
    }

    /**
     * Picks one of three paths. Visible starts a bulk purchase. Otherwise the claim stage switches
     * to the purchase offer without buying anything. Otherwise, in the purchase stage, a single
     * purchase starts.
     */
    override suspend fun showAd(
        activity: Activity,
        action: GestureType,
        visible: Boolean,
        onClick: (ProductDisplay) -> Unit
    ) {
        if (visible) {
            // Marked as bulk before the purchase starts; the single-purchase branch passes false.
            setBulkPurchase(true)
            inAppPurchaseManager.trackOnlineAppStoreClick(
                activity,
                action,
                currentRewards
            ) { result ->
                logger.d("onMonetizationClick - directClick - result = $result")
                // Only a Loading result reaches onClick. Every other result is only logged.
                if (result is AdLoadState.Loading) {
                    // The callback does not run the click handler inline; it hands it to a new
                    // coroutine on mainDispatcher.
                    CoroutineScope(mainDispatcher).launch {
                        EventCallbackLambda(onClick, this@ClaimRewardScreen)()
                    }
                }
            }
        } else if (state is ImageProductOffer) {
            // The first tap on the claim offer switches the screen to the purchase offer
            state = PlainProductOffer(
                rewardState.name,
                rewardState.title,
                rewardState.loadImage(imageLoader),
                rewardState.price,
                rewardState.priceText,
                rewardState.buttonTextProvider
            )
            // Skipped when pendingAction is null.
            pendingAction?.execute(selectedReward)
        } else {
            // In the purchase stage, a tap with visible false buys through PurchaseResultHandler,
            // which gets this screen and onClick.
            setBulkPurchase(false)
            inAppPurchaseManager.trackOnlineAppStoreClick(
                activity,
                action,
                currentRewards,
                PurchaseResultHandler(
                    this,
                    onClick
                )
            )
        }
    }

    /**
     * A stateless shared label provider that resolves the purchase_after_claim string from
     * whichever Context it is given.
     */
    class PurchaseAfterClaimLabel private constructor() : Function1<Context, String> {
        override fun invoke(context: Context): String =
            context.getString(R.string.purchase_after_claim)

        companion object {
            val instance = PurchaseAfterClaimLabel()
        }
    }
}
