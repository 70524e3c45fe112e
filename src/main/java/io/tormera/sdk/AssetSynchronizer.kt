package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the assets that stored campaigns still lack (a failed or missing download) when the app is
 * in the foreground and connected, and stores the campaigns with their new asset state.
 * Lifecycle as BackgroundSyncController's.
 */
internal class AssetSynchronizer(
    private val monitor: BreathMonitor,
    private val repository: CampaignDao,
    private val assetLoader: AdPreloader,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher,
) : PlayerLifecycle {
    private val inProgress = AtomicBoolean(false)

    private val subscription = monitor.subscribe { state ->
        if (state.app.type == AppStateMonitor.State.Type.FOREGROUND && state.network.connected) {
            CoroutineScope(dispatcher).launch { synchronize() }
        }
    }

    internal suspend fun synchronize() {
        if (inProgress.getAndSet(true)) return
        try {
            val missing = repository.getActiveCampaigns().filter { it.asset !is Advertising.Asset.Local }
            logger.d("synchronize - ${missing.joinToString { it.id }}")
            if (missing.isNotEmpty()) repository.saveCampaigns(assetLoader.preloadAds(missing))
        } finally {
            inProgress.set(false)
        }
    }

    override fun start() = subscription.onCancel()

    override fun pause() = monitor.start()

    override fun release() = monitor.stop()
}
