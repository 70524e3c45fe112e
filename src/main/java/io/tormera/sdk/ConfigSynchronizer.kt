package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sends the stored tracker events (AdService) through the dispatcher while the app is in the
 * foreground and connected: on each breath and on each new event. Lifecycle as SyncManager's:
 * pause() starts, release() stops, start() drops the breath subscription.
 */
internal class ConfigSynchronizer(
    private val monitor: BreathMonitor,
    private val store: AdService,
    private val dispatcher: TrackerDispatcher,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) : PlayerLifecycle {
    private val busy = AtomicBoolean(false)
    private val running = AtomicBoolean(false)
    private var storeHandle: DeferredBlock? = null

    private val subscription = monitor.register { launchSync(it) }

    private fun launchSync(state: BreathState) {
        if (state.app.type != AppStateMonitor.State.Type.FOREGROUND || !state.network.connected) return
        CoroutineScope(ioDispatcher).launch { synchronize() }
    }

    internal suspend fun synchronize() {
        if (busy.getAndSet(true)) return
        try {
            val pending = store.getPendingItems()
            logger.d("synchronize - ${pending.size} tracker events")
            if (pending.isNotEmpty()) dispatcher.dispatch(pending)
        } finally {
            busy.set(false)
        }
    }

    override fun start() {
        subscription.onCancel()
    }

    override fun pause() {
        if (running.getAndSet(true)) return
        monitor.start()
        storeHandle = store.observeEvents { launchSync(monitor.lastState) }
    }

    override fun release() {
        if (!running.getAndSet(false)) return
        monitor.stop()
        storeHandle?.block?.invoke()
    }
}
