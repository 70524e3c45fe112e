/*
 * Watches a LifecycleOwner for ON_START and ON_STOP and pushes a FOREGROUND or BACKGROUND State,
 * tagged with a Reason, to registered observers. An ON_START seen while uninitialized is only
 * logged. Later ON_STARTs, and every ON_STOP, notify observers only while started is true.
 * lastReason lets code that leaves the app tag the next foreground State, and it falls back to
 * OTHER afterwards. start and stopObserving both run on mainDispatcher. Stopping clears
 * initialized, so after a restart the first ON_START is again silent.
 */
package io.tormera.sdk.internal.monitor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.tormera.sdk.AppStateMonitorStartAction
import io.tormera.sdk.CallbackRegistry
import io.tormera.sdk.Logger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AppStateMonitor(
    private val logger: Logger,
    private val mainDispatcher: CoroutineDispatcher,
    internal val lifecycleOwner: LifecycleOwner,
) : CallbackRegistry<AppStateMonitor.State>(logger), LifecycleEventObserver {

    /**
     * Immutable snapshot sent to observers; both enums expose a lowercase label of their name.
     */
    internal data class State(
        val type: Type,
        val reason: Reason
    ) {

        internal enum class Type {
            FOREGROUND,
            BACKGROUND;

            val label = name.lowercase()
        }

        internal enum class Reason {
            APP_SHEET,
            OTHER;

            val label = name.lowercase()
        }
    }

    /**
     * stopObserving clears this with getAndSet, so a second stop finds false and does nothing.
     */
    internal val started: AtomicBoolean = AtomicBoolean(false)
    private var initialized: Boolean = false
    /**
     * Reason kept for the next foreground state; every ON_START resets it to OTHER. Set to APP_SHEET
     * by TrackedAppStore before it leaves the app for the store.
     */
    internal var lastReason: State.Reason = State.Reason.OTHER

    /**
     * Begins as FOREGROUND with OTHER, because lastReason is OTHER at construction.
     */
    var state: State = State(State.Type.FOREGROUND, lastReason)
        private set

    // Lifecycle observers must be added on the main thread too (initialize starts it from IO).
    override fun start() {
        CoroutineScope(mainDispatcher).launch { AppStateMonitorStartAction(this@AppStateMonitor).start() }
    }

    override fun stopObserving() {
        CoroutineScope(mainDispatcher).launch {
            if (!started.getAndSet(false)) return@launch

            logger.logD(this@AppStateMonitor, "stopObserving", null)
            initialized = false
            lifecycleOwner.lifecycle.removeObserver(this@AppStateMonitor)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                // The reason is read before the reset. Returning from a store visit therefore
                // yields FOREGROUND with APP_SHEET once, and the next ON_START yields OTHER.
                val previousReason = lastReason
                lastReason = State.Reason.OTHER
                state = State(State.Type.FOREGROUND, previousReason)
                if (!initialized) {
                    logger.logD(this@AppStateMonitor, "$state [initialized]", null)
                    initialized = true
                } else if (started.get()) {
                    logger.logD(this@AppStateMonitor, "$state", null)
                    // Observers receive the new state only after the first ON_START has
                    // initialized the monitor.
                    observers.values.forEach { listener -> listener(state) }
                }
            }

            Lifecycle.Event.ON_STOP -> {
                if (!started.get()) return
                logger.logD(this@AppStateMonitor, "$state", null)
                // The state keeps the current lastReason, so an APP_SHEET set before leaving shows
                // on both this BACKGROUND state and the following FOREGROUND one.
                state = State(State.Type.BACKGROUND, lastReason)
                observers.values.forEach { listener -> listener(state) }
            }

            else -> {
                // Do nothing.
            }
        }
    }
}
