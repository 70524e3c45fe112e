/*
 * Base for rewarded fullscreen ads. showAd runs on the IO dispatcher and records the click source.
 * If the monitor is enabled, it prepares the ad and then displays it on the main dispatcher;
 * otherwise it only marks a reward as pending with its action. Subclasses supply readiness, reset,
 * preparation and display. A better click source rewrites the current reward under a mutex and
 * passes it to the rewards manager.
 */
package io.tormera.sdk

import android.app.Activity
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal abstract class AbstractRewardAd(
    val logger: Logger,
    val ad: TormeraAdImpl,
    val configProvider: MetaConfigReader,
    val monitor: BreathMonitor,
    val rewardsManager: AdAssetCacheManager,
    val ioDispatcher: CoroutineDispatcher,
    val mainDispatcher: CoroutineDispatcher,
) : AdBehaviour {

    /**
     * Created once per instance from ad.advertising when the object is constructed.
     */
    override val scope: AdViewFactory = ad.advertising.createPresenter()

    /**
     * Unpacks the dependency bundle into the primary constructor in the same parameter order.
     */
    constructor(context: AdDependencies, logger: Logger) : this(
        logger, context.ad, context.configProvider, context.monitor,
        context.rewardsManager, context.ioDispatcher, context.mainDispatcher,
    )

    // ── Shared mutable state ────────────────────────────────────────────
    val mutex = Mutex()

    abstract override val isReady: Boolean
    var reward: MonetizationReward? = null
    var pendingAction: GestureType? = null
    var clickSource: PlacementKind? = null
    /**
     * Set to true just before prepareAd in the monitored path of showAd.
     */
    val started: AtomicBoolean = AtomicBoolean(false)
    /**
     * Set when showAd runs with the monitor disabled; pendingAction then holds the requested
     * action.
     */
    val rewardPending: AtomicBoolean = AtomicBoolean(false)

    val isMonitorEnabled: Boolean
        get() = monitor.state.settings.enabled

    abstract fun reset()
    abstract suspend fun prepareAd(monitorEnabled: Boolean = isMonitorEnabled)
    abstract fun displayAd(activity: Activity, action: GestureType)

    // ── FullscreenBehaviour ─────────────────────────────────────────────
    override fun showAd(
        activity: Activity,
        action: GestureType,
        clickSource: PlacementKind
    ) {
        // A fresh scope is used on each call, so showAd returns at once and the launched work is
        // not tied to the caller's lifecycle.
        CoroutineScope(ioDispatcher).launch {
            "showAd - isMonitorEnabled = $isMonitorEnabled, clickSource = $clickSource".toString()
            // Runs before the monitor check, so both branches record the click source.
            setClickSourceIfAllowed(clickSource)
            if (isMonitorEnabled) {
                started.set(true)
                prepareAd()
                // prepareAd has finished suspending before displayAd is switched onto the main
                // dispatcher.
                withContext(mainDispatcher) {
                    displayAd(activity, action)
                }
            } else {
                rewardPending.set(true)
                pendingAction = action
            }
        }
    }

    // ── Click source logic ──────────────────────────────────────────────
    suspend fun setClickSourceIfAllowed(newClickSource: PlacementKind) {
        // A lower code takes precedence; 99 stands for no click source yet.
        val currentClicksourceCode = clickSource?.code ?: 99
        // Strictly lower codes win. With no source yet, the current code is 99, so a new code of 3
        // is taken; a later code of 5 is rejected, and an equal code never replaces the current
        // source.
        if (newClickSource.code < currentClicksourceCode) {
            "setClickSourceIfAllowed - clickSource = $newClickSource".toString()
            clickSource = newClickSource
            updateOfflineRewardClickSource()
        }
    }

    suspend fun updateOfflineRewardClickSource() {
        // The read, copy and write of reward happen under the lock so that concurrent updates do
        // not interleave.
        mutex.withLock {
            val r = reward
            if (r == null) {
                reward = null
            } else {
                "updateOfflineRewardClickSource - clickSource = $clickSource".toString()
                // Copies the reward with only clickSource replaced; it is passed to cacheAd before
                // it is stored in reward.
                val updated = MonetizationReward(r.id, r.item, r.enabled, r.timestamp, r.details, clickSource, r.claimed, r.synced)
                rewardsManager.cacheAd(updated)
                reward = updated
            }
        }
    }

}
