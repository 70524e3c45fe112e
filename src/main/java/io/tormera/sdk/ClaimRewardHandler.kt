/*
 * Opens the claim-reward screen for a host activity once two checks pass: the network must be
 * connected, and at least one cached reward must be unclaimed. It builds an app-store handler and
 * a purchase handler, then bundles them with the sorted rewards and the shared collaborators into
 * a ClaimRewardActivityCommunication. That object is stored in CommunicationRegistry under a
 * random id before ClaimRewardActivity starts, and the intent carries only that id, so the
 * activity can find the object.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import io.tormera.sdk.open.claimReward.ClaimRewardActivity
import java.util.UUID
import kotlinx.coroutines.Dispatchers

internal class ClaimRewardHandler(
    private val monitor: BreathMonitor,
    private val repository: SessionHost,
    private val rewardsManager: AdAssetCacheManager,
    private val appSheetDisplayController: AdViewController,
    private val configProvider: MetaConfigReader,
    private val imageLoader: ImageLoader,
    private val adTrackerFilter: AllowList,
    private val appStore: ShowCallbackHandler,
    private val inAppPurchaseManager: PurchaseManager,
    private val logger: Logger
) {

    /**
     * Throws ClaimRewardError NO_CONNECTION when offline, or NO_UNCLAIMED_REWARDS when every
     * cached reward is claimed; both checks run before anything is registered, tracked or reported
     * to the listener.
     */
    @Throws(ClaimRewardError::class)
    suspend fun showClaimRewardScreen(
        activity: Activity,
        listener: ClaimRewardsListener,
        onDismiss: () -> Unit
    ) {
        logger.i()
        if (!monitor.networkMonitor.state.isConnected) {
            logger.i()
            throw ClaimRewardError(ClaimRewardError.Type.NO_CONNECTION)
        }

        // Sorts by reward title, then description, then picture; compareBy puts null keys before
        // non-null ones, so a reward with no title comes before one titled "A".
        val unclaimedRewards = rewardsManager.allRewards()
            .filterNot { it.isClaimed }
            .ifEmpty {
                logger.i()
                throw ClaimRewardError(ClaimRewardError.Type.NO_UNCLAIMED_REWARDS)
            }
            .sortedWith(
                compareBy(
                    { it.converted.reward?.title },
                    { it.converted.reward?.description },
                    { it.converted.reward?.picture }
                )
            )

        val monetizationActionHandler = AppStoreMonetizationHandler(
            logger = TaggedLogger(tagOf(AppStoreMonetizationHandler::class.java)),
            repository = repository,
            adTrackerFilter = adTrackerFilter,
            appStore = appStore,
            ioDispatcher = Dispatchers.IO,
            mainDispatcher = Dispatchers.Main
        )
        val purchaseMonetizationHandler = PurchaseMonetizationHandler(
            logger = TaggedLogger(tagOf(MonetizationActionHandler::class.java)),
            repository = repository,
            adTrackerFilter = adTrackerFilter,
            purchaseManager = inAppPurchaseManager,
            ioDispatcher = Dispatchers.IO
        )
        // The id is a fresh random UUID string, and the activity gets its rewards, listener and
        // handlers through this object rather than through intent extras.
        val command = ClaimRewardActivityCommunication(
            id = UUID.randomUUID().toString(),
            monitor = monitor,
            configProvider = configProvider,
            rewardsManager = rewardsManager,
            listener = listener,
            appSheetDisplayController = appSheetDisplayController,
            repository = repository,
            imageLoader = imageLoader,
            closed = onDismiss,
            rewards = unclaimedRewards,
            appStoreManager = monetizationActionHandler,
            inAppPurchaseManager = purchaseMonetizationHandler
        )
        // Register the communication so the activity can look it up by its id
        val communications = CommunicationRegistry.communications
        // Throws IllegalStateException if this id is already registered, before any event is
        // tracked or the listener is called.
        if (communications.containsKey(command.id)) {
            throw IllegalStateException("Claim reward screen already showing")
        }
        communications[command.id] = command
        // The shown event, with an OFFLINE source, and the listener callback both fire before the
        // intent is built and the activity starts.
        repository.eventReporter().track(
            AnalyticsEvent.ClaimReward.SCREEN_SHOWN,
            source = ConnectionType.OFFLINE
        )
        listener.onRewardScreenShown()
        logger.i()
        val intent = Intent(activity, ClaimRewardActivity::class.java)
        intent.putExtra("CLAIM_REWARD_ID_INTENT_KEY", command.id)
        // Below Android R this extra is null. Otherwise the context chain is walked through
        // baseContext, and its first Activity is the caller itself; that activity's window cutout
        // mode is passed on, or null if it has no window.
        intent.putExtra(
            "pAOKCM",
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                null
            else {
                val window = generateSequence(activity as Context) { (it as? ContextWrapper)?.baseContext }
                    .filterIsInstance<Activity>()
                    .firstOrNull()
                    ?.window
                window?.attributes?.layoutInDisplayCutoutMode
            }
        )
        // Adds orientation data taken from the calling activity to the intent before launch.
        OrientationActivity.run { intent.putOrientationExtra(activity) }
        activity.startActivity(intent)
    }
}
