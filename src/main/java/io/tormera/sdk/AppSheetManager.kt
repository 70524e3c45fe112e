/*
 * Keeps a cache of store products, one per app name, each paired with its own app sheet, and feeds
 * that cache from the campaign and reward callbacks. The load callbacks only add app names that
 * are not cached yet. The update callbacks refresh cached items one at a time on the io
 * dispatcher, and each item's RefreshJob is built on the main dispatcher. The display calls return
 * a sheet only when config allows the screen and the sheet is LOADED or SHOWING. setItems releases
 * and evicts outdated entries.
 */
package io.tormera.sdk

import android.content.Context
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

internal class AppSheetManager(
    private val networkMonitor: NetworkMonitor,
    private val configProvider: ConfigProvider,
    private val context: Context,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher
) : AdsListener {

    /**
     * Lets only one refreshSequential run at a time. It is claimed after the offline check and
     * cleared when the loop ends.
     */
    private var refreshing = AtomicBoolean(false)
    /**
     * Keyed by appName. The first product enqueued for a name keeps its Item until setItems
     * removes it.
     */
    private val cache = ConcurrentHashMap<String, Item>()
    /**
     * Passed unchanged to every RefreshJob this class creates.
     */
    private val listeners = ConcurrentHashMap<String, (SheetState) -> Unit>()

    // ─── AdsListener / RewardsListener callbacks ──────────────────────────────

    override fun onCampaignsLoaded(ads: List<Ad>) {
        // Both banner screens map to isBannerEnabled in canShowOn, so in practice that flag alone
        // decides whether campaigns are accepted.
        val scope: List<ScreenSource> = listOf(ScreenSource.PLAYBACK_SCREEN, ScreenSource.AD_COMPLETION_SCREEN)
        val allowsAnyOf = scope.any { canShowOn(it) }
        if (!allowsAnyOf) { logger.logIgnoringCampaignsFeatureDisabled(); return }
        logger.logEnqueueCampaigns()
        enqueueProducts(ads.toStoreProducts())
    }

    override fun onCampaignsUpdated(ads: List<Ad>) {
        val scope = listOf(ScreenSource.PLAYBACK_SCREEN, ScreenSource.AD_COMPLETION_SCREEN)
        val allowsAnyOf = scope.any { canShowOn(it) }
        if (!allowsAnyOf) { logger.logIgnoringCampaignsFeatureDisabled(); return }
        logger.logRefreshCampaigns()
        refreshProducts(ads.toStoreProducts())
    }

    override fun onEventsLoaded(rewards: List<Reward>) {
        logger.logRewardsLoaded()
        if (!canShowOn(ScreenSource.CLAIM_REWARD_SCREEN)) {
            logger.logIgnoringRewardsFeatureDisabled(); return
        }
        enqueueProducts(rewards.rewardsToStoreProducts())
    }

    override fun onEventsUpdated(rewards: List<Reward>) {
        if (!canShowOn(ScreenSource.CLAIM_REWARD_SCREEN)) {
            logger.logIgnoringRewardsFeatureDisabled(); return
        }
        logger.logRewardsLoaded()
        refreshProducts(rewards.rewardsToStoreProducts())
    }

    /**
     * Ads whose presenter is not a StoreProduct are silently dropped. In-app purchase ads are
     * dropped before their presenter is built, which needs their loaded product details.
     */
    private fun List<Ad>.toStoreProducts() = filter { it.inAppPurchase == null }.mapNotNull { it.createPresenter() as? StoreProduct }
    private fun List<Reward>.rewardsToStoreProducts() = mapNotNull { it.createRenderer() as? StoreProduct }

    private fun enqueueProducts(storeProducts: List<StoreProduct>) {
        logger.logEnqueueProducts(storeProducts)
        // distinctBy keeps the first product per appName, and the filter keeps existing Items and
        // their sheets. For example, with [A, A, B] and A already cached, only B is added.
        storeProducts.distinctBy { it.appName }
            .filter { cache[it.appName] == null }
            .forEach { product ->
                logger.debug("enqueue - appId = ${product.appName}")
                // Storing the item does not run a RefreshJob on it. refreshProducts is the path
                // here that does.
                cache[product.appName] = Item(
                    storeProduct = product,
                    appSheet = DefaultAppSheet(ClassLogger(loggerTag(DefaultAppSheet::class.java)), Dispatchers.Main)
                )
            }
    }

    private fun refreshProducts(storeProducts: List<StoreProduct>) {
        // Products that were never enqueued are ignored. If none of the products are cached, the
        // whole cache is logged and nothing is refreshed.
        val affectedItems = storeProducts.mapNotNull { cache[it.appName] }
        if (affectedItems.isEmpty()) {
            logger.logRefreshAllCached(cache.size, cache.values.joinToString { it.storeProduct.appName })
            return
        }
        // Runs in a fresh scope on ioDispatcher, so this call returns before any refresh work is
        // done.
        CoroutineScope(ioDispatcher).launch { refreshSequential(affectedItems) }
    }


    // ─── Public API ───────────────────────────────────────────────────────────

    override fun getCount(): Int = cache.size

    /**
     * Returns null if the screen is disabled, the app name is not cached, or the sheet is in any
     * state other than LOADED or SHOWING.
     */
    internal fun getPreloadedAppSheet(screenSource: ScreenSource, storeProduct: StoreProduct): AppSheet? {
        if (!canShowOn(screenSource)) {
            logger.debug("getPreloadedAppSheet - not allowed to show on $screenSource"); return null
        }
        val item = cache[storeProduct.appName]?.takeIf {
            it.appSheet.loadState in listOf(SheetState.LOADED, SheetState.SHOWING)
        }
        if (item == null) {
            logger.logShowNotEnqueued(storeProduct.appName); return null
        }
        return item.appSheet
    }

    override fun canShow(screenSource: ScreenSource, storeProduct: StoreProduct): Boolean =
        getPreloadedAppSheet(screenSource, storeProduct) != null

    @Composable
    override fun createComposable(
        screenSource: ScreenSource?,
        storeProduct: StoreProduct,
        fullscreenUIManager: FullscreenUIManager,
        onClick: (ButtonScope) -> Unit,
        onClose: (CloseEvent) -> Unit
    ): (@Composable () -> Unit)? {
        logger.logCreateComposable(storeProduct.appName, screenSource)
        // A null screenSource, or no ready sheet, returns null, so there is nothing to compose.
        val appSheet = screenSource
            ?.let { getPreloadedAppSheet(it, storeProduct) }
            ?: return null
        // The sheet is resolved now. renderAd runs only when the returned composable is invoked.
        return { appSheet.renderAd(fullscreenUIManager, onClick, onClose) }
    }

    override fun setItems(outdatedAppIds: List<String>) {
        // Sheets are released before their entries are removed. Ids that are not cached are
        // skipped.
        cache.filterKeys { it in outdatedAppIds }.forEach { (_, item) -> item.appSheet.release() }
        outdatedAppIds.forEach { cache.remove(it) }
    }

    // ─── Preloading ───────────────────────────────────────────────────────────

    private suspend fun refreshSequential(items: List<Item>) {
        logger.logRefreshAll(items.joinToString { it.storeProduct.appName })

        // The offline check comes before the flag is claimed, so an offline call leaves the flag
        // free for the next run.
        if (!networkMonitor.state.isConnected) { logger.logRefreshSkippedOffline(); return }
        // A call that finds a run in progress returns without queuing its items.
        if (refreshing.getAndSet(true)) { logger.logRefreshSkippedInProgress(); return }

        items
            .filter {
                // Sheets that are LOADING, LOADED or SHOWING are left alone. Only sheets in any
                // other state get a RefreshJob.
                it.appSheet.loadState !in listOf(SheetState.LOADING, SheetState.LOADED, SheetState.SHOWING)
            }
            .forEach { item ->
                logger.debug("refreshSequential - start = ${item.storeProduct.appName}")
                // withContext suspends until the RefreshJob construction finishes on
                // mainDispatcher, so items are handled strictly one after another.
                withContext(mainDispatcher) { RefreshJob(item, context, logger, listeners) }
                logger.debug("refreshSequential - done = ${item.storeProduct.appName}")
            }

        refreshing.set(false)
        logger.logRefreshFinished()
    }

    internal data class Item(val storeProduct: StoreProduct, val appSheet: AppSheet)

    /**
     * CLAIM_REWARD_SCREEN is allowed in debug mode, or when the meta flag is true. For example,
     * isDebugMode=false with a null metaConfig gives false.
     */
    private fun canShowOn(screenSource: ScreenSource): Boolean = when (screenSource) {
        ScreenSource.CLAIM_REWARD_SCREEN -> {
            if (!configProvider.isDebugMode &&
                configProvider.metaConfig?.claimRewardTapAppsheetEnabled != true
            ) false else true
        }
        ScreenSource.PLAYBACK_SCREEN,
        ScreenSource.AD_COMPLETION_SCREEN -> configProvider.isBannerEnabled
    }
}
