/*
 * Drives a reward-claim screen: it keeps the list of pending rewards and claims them through the
 * communication's rewards manager, one at a time or grouped by action type when the meta config
 * allows it. The claim flow picks an overlay type from the first reward's renderer and copies that
 * overlay's state into the Compose claim state, which the three composable slots read.
 * Connectivity changes go through sync, which moves the offer into the failed state when offline
 * and back when online. The communication and rewards fields must be assigned before any claim,
 * processing or connection check runs.
 */
package io.tormera.sdk

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.tormera.sdk.OfferContent.OfferStatus.OfferStatusCompleted
import io.tormera.sdk.OfferContent.OfferStatus.OfferStatusFailed
import io.tormera.sdk.OfferContent.OfferStatus.OfferStatusIdle
import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * The dispatchers can be injected, but overlays built in claimRewards are always given
 * Dispatchers.Main and Dispatchers.IO directly.
 */
internal class RewardClaimViewModel(
    val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val logger: Logger = TaggedLogger(ClassNameUtil.getSimpleClassName(RewardClaimViewModel::class.java))
) : ViewModel(), PendingAction {

    /**
     * Set by dispose; sync checks it so a closed screen ignores later connection changes.
     */
    var isClosed: Boolean = false
    private var hasPendingClaim: Boolean = false
    var isInFlight: Boolean = false
    private var retryCount: Int = DEFAULT_INDEX
    /**
     * Only read in processRewards, where true makes processing return at once.
     */
    private var isFinished: Boolean = false

    /**
     * Both lateinit fields must be set before canClaim, claimReward, processRewards or
     * claimRewards run, otherwise access throws UninitializedPropertyAccessException.
     */
    lateinit var communication: ClaimRewardActivityCommunication
    lateinit var rewards: List<MonetizationReward>

    var claimView: PlaybackOverlay? = null

    private var onCancel: (() -> Unit)? = null
    /**
     * Delegates to onCancel, so assigning onClose sets the callback that dispose runs.
     */
    var onClose: (() -> Unit)? by this::onCancel
    lateinit var networkToken: CallbackRegistry.Subscription

    // Claiming needs the connection (the screen is refused offline too).
    fun canClaim(): Boolean = communication.monitor.state.network.isConnected

    // The screen config (ClaimRewardActivity): close button enabled and its delay, rewards combined.
    var enabled: Boolean = true
    var expanded: Boolean = false
    var timeoutSeconds: Int = 15
    val expandedState: MutableState<Boolean> = mutableStateOf(false)
    var closedByUser: Boolean = false
    val isOverlayEnabled: Boolean get() = enabled
    val intValue: Int get() = timeoutSeconds

    val claimState: MutableState<OfferContent> = mutableStateOf(OfferStatusIdle)

    val claimErrors: MutableLiveData<ClaimRewardError?> = MutableLiveData()

    val isBusy: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Yields null when no overlay exists yet.
     */
    fun onBusyChanged(busy: Boolean): Unit? = claimView?.setVisible(busy)

    /**
     * Inverted mapping: disabling the button marks the screen busy.
     */
    override fun setButtonEnabled(enabled: Boolean) {
        isBusy.value = !enabled
    }

    val claimedRewards: MutableList<MonetizationReward> = mutableListOf()
    val claimedIds: MutableList<String> = mutableListOf()

    fun dispose() {
        logger.debug("dispose()")

        isClosed = true

        // The callback is cleared after it runs, so a second dispose call does not run it again.
        onCancel?.invoke()
        onCancel = null
    }

    /**
     * Keeps only rewards whose renderer action type matches the first reward's; for example, types
     * [X, Y, X] keep the first and third, and an empty list returns empty.
     */
    fun filterSameType(rewards: List<MonetizationReward>): List<MonetizationReward> {
        val first = rewards.firstOrNull() ?: return emptyList()
        return rewards.filter { it.createRenderer().actionType() == first.createRenderer().actionType() }
    }

    override suspend fun claimReward(reward: MonetizationReward) {
        withContext(mainDispatcher) {
            logger.debug("claim - launch - ${reward.id}")

            withContext(ioDispatcher) {
                // A missing meta config counts as combining disabled.
                val shouldConsiderRewards =
                    communication.configProvider.metaConfig?.claimRewardCombineRewardsEnabled ?: false

                if (shouldConsiderRewards) {
                    // Claim every pending reward of the same action type together
                    val rewardFilter = rewards.filter { it.createRenderer().actionType() == reward.createRenderer().actionType() }

                    communication.rewardsManager.claim(rewards = rewardFilter)
                    // The whole same-type group is recorded as claimed, not only the reward that
                    // was passed in.
                    claimedRewards.addAll(rewardFilter)
                } else {
                    val rewardsManager = communication.rewardsManager
                    rewardsManager.logger.debug("claim - reward = ${reward.id}")
                    rewardsManager.claim(rewards = listOf(reward))
                    claimedRewards.add(reward)
                }
            }

            // Back on the main dispatcher, drops every reward whose isClaimed is now true, so the
            // next processRewards call sees only what is left.
            rewards = rewards.filter { it.isClaimed.not() }
        }
    }

    override suspend fun processRewards() {
        withContext(mainDispatcher) {
            if (isFinished) {
                logger.debug("processRewards is finished")
                return@withContext
            }

            // An empty list closes the screen through dispose, which runs the cancel callback.
            if (rewards.isEmpty()) {
                dispose()
                logger.debug("processRewards is empty")
                return@withContext
            }

            logger.debug("processRewards")

            val rewards = rewards
                .let { filterSameType(it) }

            val firstReward = rewards.firstOrNull()

            // The current overlay, if any, is shown the first reward of the same-type group before
            // claimRewards may replace it.
            claimView?.setItem(firstReward)

            claimRewards(canClaim())
        }
    }

    suspend fun claimRewards(canClaim: Boolean) {
        val rewards = filterSameType(rewards)
        val firstReward = rewards.firstOrNull()

        if (firstReward == null) {
            logger.debug("click - rewards are empty")

            // The empty check comes before the connection check, so with no rewards the state is
            // Completed even when offline.
            claimState.value = OfferStatusCompleted
            return
        }

        if (canClaim.not()) {
            logger.debug("click - cant claim")

            claimState.value = OfferStatusFailed
            return
        } else {
            logger.debug("click - can claim")
        }

        // In the failed state no new overlay is built; the existing claimView, if any, keeps its
        // place, and its state is copied below.
        if (claimState.value !is OfferStatusFailed) {
            claimView = when (firstReward.createRenderer()) {
                is RewardedAd -> RewardClaimOverlay(
                    TaggedLogger(ClassNameUtil.getSimpleClassName(RewardClaimOverlay::class.java)),
                    communication.appStoreManager,
                    communication.appSheetDisplayController,
                    communication.monitor,
                    communication.imageLoader,
                    communication.configProvider,
                    this,
                    rewards,
                    this.rewards,
                    Dispatchers.Main,
                    Dispatchers.IO
                )
                is AdWrapper -> AdClaimOverlay(
                    TaggedLogger(ClassNameUtil.getSimpleClassName(AdClaimOverlay::class.java)),
                    communication.inAppPurchaseManager,
                    communication.configProvider,
                    communication.imageLoader,
                    this,
                    rewards,
                    this.rewards,
                    Dispatchers.Main
                )
                else -> throw IllegalStateException("Advertising missing monetization action info")
            }
        }

        // Copies the overlay's state into claimState, which changes the remember key of the
        // composables so they pick up the current overlay.
        claimView?.apply {
            claimState.value = state
            dismiss()
        }
    }

    @Composable
    fun MiniCtaContent(
        onMiniCTAButtonClick: (GestureType) -> Unit
    ) {
        // The overlay is cached per claimState value, so a new claimView is only rendered once the
        // state changes; with no overlay an empty Box is shown.
        remember(claimState.value) { claimView }?.renderHeader(onMiniCTAButtonClick) ?: Box(modifier = Modifier) {}
    }

    @Composable
    fun ClaimButtonContent(
        modifier: Modifier,
        onClaimButtonClick: (GestureType) -> Unit
    ) {
        remember(claimState.value) { claimView }?.renderOverlay(
            modifier,
            claimState,
            onClaimButtonClick
        ) ?: Box(modifier = Modifier) {}
    }

    @Composable
    fun FullscreenContent(
        fullscreenUIManager: FullscreenUIManager,
        onClick: (GestureType) -> Unit,
        onClose: (CloseEvent) -> Unit
    ) {
        remember(claimState.value) { claimView }?.renderContent(
            fullscreenUIManager,
            onClick,
            onClose
        ) ?: Box(modifier = Modifier) {}
    }

    /** The screen starts: claims (builds the offer) if connected, else shows the failed state. */
    suspend fun checkConnection() = coroutineScope { ConnectionCheckCoroutine(this@RewardClaimViewModel)(this) }

    /** The connection changed while the screen is open: the offer fails offline and comes back online. */
    suspend fun sync(connected: Boolean) {
        // Acts only on a mismatch: connected while failed re-runs the claim, and offline while not
        // failed sets Failed. Connected and not failed, or offline and already failed, does
        // nothing.
        if (!isClosed && connected == (claimState.value is OfferStatusFailed)) claimRewards(connected)
    }

    /** The main button: the offer's own tap (claim, or buy in the purchase stage). */
    suspend fun claimRewards(activity: Activity, scope: ButtonScope) = BillingConnectCoroutine(this, activity, scope)

    /** The header's mini button: the forced (bulk) tap of the offer. */
    suspend fun claimReward(activity: Activity, scope: ButtonScope) = AdDisplayCoroutine(this, activity, scope)()

    /**
     * A visible app sheet disables the button, which sets isBusy to true.
     */
    override fun onAppSheetVisibilityChanged(visible: Boolean) = setButtonEnabled(!visible)

    override suspend fun complete() = processRewards()

    override suspend fun execute(reward: MonetizationReward?) {
        // A null reward means there is nothing left to claim, so processing moves on to the
        // remaining rewards instead.
        if (reward != null) claimReward(reward) else complete()
    }

    private companion object {
        private const val DEFAULT_INDEX = 0
    }

}
