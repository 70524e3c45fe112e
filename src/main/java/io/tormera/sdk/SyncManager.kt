/*
 * Sends stored analytics records to each tracker when the monitor reports a foreground app on a
 * connected network, or when the repository's observeEvents callback fires. The monitor
 * subscription is made at construction. pause starts the monitor and the event observer, release
 * stops them, and start cancels the subscription and runs the stored handle. Every sync runs in
 * its own coroutine on the dispatcher, and the busy flag makes an overlapping sync return at once
 * rather than wait.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SyncManager(
    private val monitor: BreathMonitor,
    private val repository: Analytics,
    private val trackers: List<EventTracking>,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher
) : PlayerLifecycle {
    private var cancelHandle: DeferredBlock? = null
    private val running = AtomicBoolean(false)
    private val busy = AtomicBoolean(false)
    private val stateUnsubscriber: CallbackRegistry.Subscription = monitor.register { state ->
        // debug message, built but not logged
        "breath - $state"
        if (state.app.type == AppStateMonitor.State.Type.FOREGROUND && state.network.connected) {
            launchSynchronize(this, state.network.connectionType)
        }
    }

    /**
     * Cancel listening to breath events
     */
    override fun start() {
        stateUnsubscriber.onCancel()
        val cancelHandler = cancelHandle ?: return
        cancelHandler.block()
    }

    override fun pause() {
        // Only the call that flips running from false to true starts anything, so repeated pause
        // calls have no effect.
        if (running.getAndSet(true)) return
        monitor.start()
        cancelHandle = repository.observeEvents {
            val networkType = monitor.lastState.network.connectionType
            launchSynchronize(this, networkType)
        }
    }

    override fun release() {
        if (!running.getAndSet(false)) return
        monitor.stop()
        cancelHandle?.block?.invoke()
    }

    companion object {
        private fun launchSynchronize(
            sync: SyncManager,
            networkType: NetworkType?
        ) {
            CoroutineScope(sync.dispatcher).launch {
                synchronize(sync, networkType)
            }
        }

        /**
         * Send collected events to external trackers
         */
        internal suspend fun synchronize(sync: SyncManager, networkType: NetworkType?) {
            // With a null type the || short-circuits, so busy is left untouched. Otherwise
            // getAndSet claims the flag in one step.
            if (networkType == null || sync.busy.getAndSet(true)) {
                // debug message, built but not logged
                "asyncSynchronize - busy or networkType = $networkType"
                return
            }
            try {
                val records = sync.repository.loadRecords()

                for (tracker in sync.trackers) {
                    tracker.track(records)
                }
            } finally {
                // Cleared only after every tracker has received the records, or when a step threw.
                sync.busy.set(false)
            }
        }
    }
}
