/*
 * Runs the claim-rewards screen: it either opens an app sheet or sends the user to the store, and
 * claims the first reward once the chosen path succeeds. isClaiming marks the sheet as open.
 * resetClaim opens it, finishClaim closes it, and renderContent draws it only while the flag is
 * true. showAd handles a CTA tap, and its store path ends in ClaimRewardsCallback. After dismiss,
 * a countdown reopens the sheet, and setVisible pauses or resumes that countdown.
 */
package io.tormera.sdk

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ClaimRewardsScreen(
    logger: Logger,
    private val appStoreManager: AppStoreMonetizationHandler,
    private val appSheetDisplayController: AdsListener,
    private val monitor: BreathMonitor,
    imageLoader: ImageLoader,
    configProvider: ConfigProvider,
    pendingAction: PendingAction?,
    currentRewards: List<MonetizationReward>,
    allRewards: List<MonetizationReward>,
    mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
) : RewardsViewModel(
    appStoreManager,
    allRewards,
    configProvider,
    logger,
    pendingAction,
    imageLoader,
    currentRewards,
    mainDispatcher,
) {

    /**
     * True while the app sheet is shown; each change is also reported to pendingAction as a
     * visibility change.
     */
    val isClaiming = mutableStateOf(false)

    /**
     * Set by dismiss and cleared by resetClaim or showAd, so dismiss never starts a second
     * countdown.
     */
    private var countdownTimer: CountdownTimer? = null

    override var state: OfferContent = OfferContent.ProductOffer.ImageProductOffer(
        iconResId = rewardCount,
        productName = config.rewardTitle(),
        image = config.loadIcon(imageLoader),
        messageText = { context -> context.resources.getQuantityString(R.plurals.claim_rewards_earned, rewardCount, rewardCount) },
        productButtonText = config.ctaText()
    )

    init {
        updateRewardsList()
    }

    /**
     * True comes from ClaimRewardsCallback after the store opened and also claims; false only
     * closes the sheet, after it was closed or could not render.
     */
    fun finishClaim(isSuccessful: Boolean) {
        isClaiming.value = false
        pendingAction?.onAppSheetVisibilityChanged(isClaiming.value)
        if (isSuccessful) {
            claimRewards()
        }
    }

    fun claimRewards() {
        // Runs on mainDispatcher and claims only the first reward, then completes pendingAction;
        // rewards must not be empty, since first() throws on an empty list.
        CoroutineScope(mainDispatcher).launch {
            val reward = rewards.first()
            pendingAction?.claimReward(reward)
            pendingAction?.complete()
        }
    }

    fun updateRewardsList() {
        // Unclaimed rewards, one per product, at most two
        val deduplicatedRewards = allRewards
            .filterNot { it.isClaimed }
            .distinctBy { RewardMapper.toProduct(it).id() }
        // Example: three unclaimed rewards where two map to one product leave two, and both are
        // sent; five distinct ones are cut to the first two.
        appSheetDisplayController.onEventsUpdated(deduplicatedRewards.take(2))
    }

    fun resetClaim() {
        countdownTimer?.cancel()
        countdownTimer = null
        // Opens the sheet only when config enables it; when disabled, isClaiming stays false and
        // renderContent draws nothing.
        isClaiming.value = configProvider.isAppSheetEnabled()
        pendingAction?.onAppSheetVisibilityChanged(isClaiming.value)
    }

    override suspend fun dismiss() {
        super.dismiss()
        val isEnabled = configProvider.isAppSheetEnabled()
        if (isEnabled && countdownTimer == null) {
            // Example: autoShowDelaySeconds of 3 gives a 3000 ms timer; with no sheet config the
            // wait is 5 seconds, or 5000 ms.
            val delaySeconds = configProvider.appSheetConfig()?.autoShowDelaySeconds() ?: 5
            countdownTimer = CountdownTimer(delaySeconds * 1000L, mainDispatcher, ioDispatcher) {
                resetClaim()
            }
            countdownTimer?.start()
        }
    }

    override fun setVisible(value: Boolean) {
        // Visibility changes are ignored until a countdown exists; after that, hiding cancels the
        // timer and showing starts it.
        val timer = countdownTimer ?: return
        if (value) {
            timer.start()
        } else {
            timer.cancel()
        }
    }

    @Composable
    override fun renderHeader(onMiniCTAButtonClick: (GestureType) -> Unit) {
        val context = LocalContext.current
        val isLargeScreen = remember { ScreenUtils.isTablet(context) }
        // Phones get a 40 dp button with 14 sp text and tablets 50 dp with 22 sp; the tablet check
        // is remembered across recompositions.
        val size = if (!isLargeScreen) 40 else 50
        val buttonText = adId.ctaText().invoke(context)
        val isLoading = isMiniCtaLoading.value
        ButtonUi.pillButton(
            modifier = Modifier.height(size.dp),
            onClick = onMiniCTAButtonClick,
            text = buttonText,
            contentColor = ButtonUi.contentColor(ActionType.INSTALL),
            backgroundColor = ButtonUi.backgroundColor(ActionType.INSTALL),
            hasIcon = false,
            textSize = ScreenUtils.scaleTextSize(if (isLargeScreen) 22.sp else 14.sp),
            horizontalPadding = 0.dp,
            fontWeight = FontWeight.SemiBold,
            animated = isLoading,
        )
    }

    @Composable
    override fun renderOverlay(
        modifier: Modifier,
        state: State<OfferContent>,
        onCTAButtonClick: (GestureType) -> Unit
    ) {
        val context = LocalContext.current
        // Keyed on state.value, so the dialog text is rebuilt only when the offer content changes.
        val dialogState = remember(state.value) {
            RewardDialogMapper.toDialogState(state.value, context)
        }
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Invisible placeholder that keeps the layout spacing
            val violinText = ""
            Text(
                violinText,
                modifier = Modifier.padding(10.dp).alpha(0f).testTag("emptyButtonUA_ClaimRewardScreen"),
                color = MaterialTheme.colors.onBackground
            )
            ButtonUi.typedButton(
                modifier = modifier.testTag("claimRewardsButtonUA_ClaimRewardScreen"),
                onClick = onCTAButtonClick,
                text = dialogState.buttonText,
                type = ActionType.PRIMARY,
                animated = isCtaLoading.value
            )
        }
    }

    @Composable
    override fun renderContent(
        fullscreenUIManager: FullscreenUIManager,
        onClick: (GestureType) -> Unit,
        onClose: (CloseEvent) -> Unit
    ) {
        if (!isClaiming.value) {
            return
        }
        // The close callback runs finishClaim(false) on the IO dispatcher, which clears isClaiming
        // so the next composition draws nothing.
        val rendered = appSheetDisplayController.createComposable(
            ScreenSource.CLAIM_REWARD_SCREEN,
            adId as StoreAdContent,
            fullscreenUIManager,
            onClick,
            { _ ->
                CoroutineScope(Dispatchers.IO).launch {
                    finishClaim(false)
                }
            }
        )
        if (rendered != null) {
            rendered()
        } else {
            // When the controller returns no composable, this effect runs once and closes the
            // sheet.
            LaunchedEffect(Unit) {
                finishClaim(false)
            }
        }
    }

    override suspend fun showAd(
        activity: Activity,
        gestureType: GestureType,
        isForced: Boolean,
        onResult: (ProductDisplay) -> Unit
    ) {
        // The pending auto-show is dropped first so the countdown cannot reopen the sheet during
        // this tap.
        countdownTimer?.cancel()
        countdownTimer = null
        val canShowAppSheet = appSheetDisplayController.canShow(ScreenSource.CLAIM_REWARD_SCREEN, adId as StoreAdContent)
        // A forced tap, an already open sheet or a sheet that cannot show goes to the store;
        // otherwise resetClaim opens the sheet.
        if (isForced || isClaiming.value || !canShowAppSheet) {
            startAction(isForced)
            val callback = ClaimRewardsCallback(onResult, this)
            appStoreManager.trackOnlineAppStoreClick(activity, gestureType, rewards, callback)
        } else {
            resetClaim()
        }
    }
}
