package io.tormera.sdk

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineDispatcher

/** What a claim screen passes on when a tap shows a product: the renderer of a reward. */
internal typealias ProductDisplay = ImageSource

/** The screens' name for a product's call-to-action label. */
internal fun ProductDisplay.ctaText(): (Context) -> String = { darkUrlFactory(it).orEmpty() }

/**
 * Base of the two claim screens (ClaimRewardScreen: purchase, ClaimRewardsScreen: store): the batch
 * of rewards shown ([currentRewards]), the one selected, its product ([item]) and the loading flags
 * of the header (bulk) and main (single) buttons.
 */
internal abstract class RewardsViewModel(
    val handler: AbstractOnlineTracker,
    val allRewards: List<MonetizationReward>,
    val configProvider: ConfigProvider,
    val logger: Logger,
    val pendingAction: PendingAction?,
    val imageLoader: ImageLoader,
    val currentRewards: List<MonetizationReward>,
    val mainDispatcher: CoroutineDispatcher,
) : PlaybackOverlay {

    /** The batch this screen claims; it is never empty (RewardClaimViewModel builds screens from a non-empty batch). */
    val rewards: List<MonetizationReward> get() = currentRewards
    val rewardCount: Int get() = currentRewards.size

    var selectedReward: MonetizationReward = currentRewards.first()
        private set

    /** The selected reward's product; the screens also call it imageSource and adId. */
    val item: ProductDisplay get() = selectedReward.createRenderer()
    val imageSource: ProductDisplay get() = item
    val adId: ProductDisplay get() = item
    val scope: CoroutineDispatcher get() = mainDispatcher

    /** The texts and image of the selected product, under the names each screen reads them by. */
    inner class RewardState {
        val title: String get() = item.description.orEmpty()
        val name: String get() = item.key
        val price: String? get() = (item as? InAppPurchaseProduct)?.buyForName
        val priceText: (Context) -> String get() = { item.title.orEmpty() }
        val buttonTextProvider: (Context) -> String get() = item.ctaText()
        fun loadImage(imageLoader: ImageLoader): ImageBitmap? = item.loadDefaultImage(imageLoader)
        fun rewardTitle(): String = title
        fun loadIcon(imageLoader: ImageLoader): ImageBitmap? = loadImage(imageLoader)
        fun ctaText(): (Context) -> String = buttonTextProvider
    }

    val rewardState = RewardState()
    val config: RewardState get() = rewardState

    private val bulkLoading = mutableStateOf(false)
    private val singleLoading = mutableStateOf(false)
    val isBulkLoading: State<Boolean> get() = bulkLoading
    val isSingleLoading: State<Boolean> get() = singleLoading
    val isMiniCtaLoading: State<Boolean> get() = bulkLoading
    val isCtaLoading: State<Boolean> get() = singleLoading

    /** A tap started an action: the header's (bulk, all rewards) or the main button's (single). */
    fun setBulkPurchase(bulk: Boolean) {
        bulkLoading.value = bulk
        singleLoading.value = !bulk
    }

    fun startAction(bulk: Boolean) = setBulkPurchase(bulk)

    override fun setItem(item: MonetizationReward?) {
        if (item != null) selectedReward = item
    }

    /** The screen is shown (again) and waits for a tap: no button is loading. */
    override suspend fun dismiss() {
        bulkLoading.value = false
        singleLoading.value = false
    }
}

// RewardClaimViewModel's names for the two screens.
internal typealias RewardClaimOverlay = ClaimRewardsScreen
internal typealias AdClaimOverlay = ClaimRewardScreen
