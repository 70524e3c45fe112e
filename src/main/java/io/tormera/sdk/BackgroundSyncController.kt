/*
 * Refreshes stored campaigns whenever the monitor reports the app in the foreground with a
 * connected network. Each such state change launches synchronize on the given dispatcher.
 * synchronize loads the active campaigns, sorts them by priority, filters them and saves the
 * result. An atomic flag keeps two runs from overlapping.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BackgroundSyncController(
    private val monitor: BreathMonitor,
    private val repository: CampaignDao,
    private val dataLoader: CampaignFilter,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher,
) : PlayerLifecycle {
    /**
     * The subscription is made when the controller is constructed, so state changes can arrive
     * before any lifecycle method is called.
     */
    private val stateListener: CallbackRegistry.Subscription =
        monitor.subscribe { state ->
            if (
                state.app.type == AppStateMonitor.State.Type.FOREGROUND &&
                state.network.connected
            ) {
                CoroutineScope(dispatcher).launch {
                    synchronize(state.network.connectionType)
                }
            }
        }

    private val inProgress: AtomicBoolean = AtomicBoolean(false)

    internal suspend fun synchronize(networkType: NetworkType?) {
        // A null connection type ends the call before the in-progress flag is touched.
        networkType ?: return
        // getAndSet claims the flag atomically. A caller that arrives while a run is active reads
        // true and returns at once.
        if (inProgress.getAndSet(true) == true) return

        val pending = repository.getActiveCampaigns().sortedWith(PriorityComparator<Advertising>())

        // The filter receives campaigns that are already sorted by priority.
        val filtered = dataLoader.filterCampaigns(pending)

        repository.saveCampaigns(filtered)

        inProgress.set(false)
    }

    override fun start() = stateListener.onCancel()

    override fun pause() = monitor.start()

    override fun release() = monitor.stop()
}
