/*
 * Starts manifest syncs from monitor state changes. The callback registered at construction
 * ignores updates while the app is in the background, while the app sheet is open or while the
 * network is down. Otherwise it maps the trigger to an EventPayload and launches fetch on the
 * given dispatcher. The busy flag keeps fetch to one sync at a time.
 */
package io.tormera.sdk

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import io.tormera.sdk.internal.monitor.AppStateMonitor

internal class LoadingState(
    internal val interactor: AdManifestSynchronizer,
    private val monitor: BreathMonitor,
    internal val logger: Logger,
    private val dispatcher: CoroutineDispatcher
    ) : PlayerLifecycle {

    // Set while a fetch is running, so only one runs at a time
    internal val busy = AtomicBoolean(false)

    private val subscription = monitor.register { state ->
        logger.debug("breath - $state")

        val app = state.app

        if (app.type == AppStateMonitor.State.Type.BACKGROUND) return@register

        if (app.reason == AppStateMonitor.State.Reason.APP_SHEET) {
            logger.debug("breath - game sheet open")
            return@register
        }

        if (!state.network.isConnected) {
            logger.debug("breath - no network")
            return@register
        }

        val eventPayload = when (state.trigger) {
            BreathTrigger.NETWORK -> EventPayload.NETWORK_STATE_CHANGE
            BreathTrigger.APP -> EventPayload.APP_STATE_CHANGE
        }

        val networkType = state.network.type

        logger.debug("breath - fetch")

        // Each accepted update launches in a new scope that this class does not hold, so
        // overlapping launches rely on busy.
        CoroutineScope(dispatcher).launch { fetch(eventPayload, networkType) }
    }

    override fun start() {
        logger.debug("asyncFetch - start")
        subscription.onCancel()
    }

    override fun pause() {
        logger.debug("asyncFetch - pause")
        monitor.start()
    }

    override fun release() {
        logger.debug("asyncFetch - release")
        monitor.stop()
    }

    internal suspend fun fetch(payload: EventPayload,networkType: NetworkType?) {
        logger.debug("asyncFetch - networkType = $networkType")

        // getAndSet checks and claims the flag in one atomic step. A null network type returns
        // before that call, so busy is not changed in that case.
        if (networkType== null || busy.getAndSet(true)) {
            logger.debug("asyncFetch - busy or networkType = $networkType")
            return
        }

        try {
            interactor.syncManifest(payload)
        } finally {
            logger.debug("asyncFetch - finally")
            // Cleared in finally so a sync that throws cannot leave every later fetch refused.
            busy.set(false)
        }
    }
}
