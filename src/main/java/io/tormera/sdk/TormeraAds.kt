/*
 * Public entry point of the SDK; its companion object holds the shared controller, a small state
 * machine and the queued network observers. initialize builds the controller on IO while state is
 * INITIALIZING. showAd and presentOfflineRewardsScreen check the controller and state, move state
 * to SHOWING_AD or SHOWING_CLAIM_REWARD and launch work on Main, where the exception handler,
 * listener wrapper or IdleResetAction returns it to IDLE. Checks that fail before launching go
 * through the same failure handler that the coroutine's exception handler uses. cleanup tears the
 * controller's parts down and leaves no controller with state IDLE.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TormeraAds {
    /**
     * Only IDLE lets a new ad show or reward screen start; INITIALIZING also makes a second
     * initialize call return at once.
     */
    internal enum class State {
        INITIALIZING,
        SHOWING_AD,
        SHOWING_CLAIM_REWARD,
        IDLE
    }

    companion object {
        internal val logger = TaggedLogger(loggerTag(TormeraAds::class.java))
        /**
         * Holds observers registered before the controller is ready; PostInitNotifier walks it
         * after initialization and cleanup empties it. Its iterators tolerate additions made
         * during a walk.
         */
        internal var networkObservers = ConcurrentLinkedQueue<NetworkObserver>()
        /**
         * Set by InitializeCoroutine after every field is assigned and cleared by cleanup and
         * InitializeExceptionHandler; non-null alone does not mean ready, so callers also check
         * state.
         */
        internal var controller: SdkController? = null
        /**
         * Written both on the caller's thread and from launched coroutines, including the IO
         * initialization coroutine.
         */
        internal var state: State = State.IDLE

        /**
         * Stops synchronizers, monitors and subscriptions, destroys banner views, ends the billing
         * connection and clears both communication registries, then resets the shared fields. With
         * no controller, only the ServiceLocator subscriptions, queued observers and state are
         * reset.
         */
        fun cleanup() {
            val current = controller

            if (current != null) {
                // The synchronizers' lifecycle is named apart: release() stops, start() drops the
                // state subscription.
                current.synchronizer.release()
                current.analyticsSynchronizer.release()
                current.synchronizer.start()

                val breathMonitor = current.breathMonitor
                breathMonitor.appStateMonitor.stop()
                val networkMonitor = breathMonitor.networkMonitor
                networkMonitor.stop()
                networkMonitor.callback = null
                breathMonitor.batteryMonitor.stop()
                // These subscriptions are nullable, so unset ones are skipped.
                breathMonitor.networkSubscription?.unsubscribe()
                breathMonitor.appStateSubscription?.unsubscribe()

                current.rewardsManager.subscription?.unsubscribe()

                val bannerAdRoller = current.bannerAdRoller
                // Each banner view is destroyed before the list is swapped for an empty one, so
                // the roller holds no old views.
                for (banner in bannerAdRoller.banners) {
                    banner.view.destroy()
                }
                bannerAdRoller.banners = ArrayList()
                bannerAdRoller.refreshSubscription.unsubscribe()

                // The billing client and its subscription are both left null after teardown.
                val billingConnection = current.inAppPurchaseManager.billingConnection
                billingConnection.billingClient?.endConnection()
                billingConnection.billingClient = null
                billingConnection.subscription?.unsubscribe()
                billingConnection.subscription = null

                AdActivityRegistry.communications.clear()
                CommunicationRegistry.communications.clear()
            }

            // Runs whether or not a controller exists, since registerNetworkObserver keeps its
            // subscriptions in ServiceLocator rather than in the controller.
            for (subscription in ServiceLocator.subscriptions) {
                subscription.unsubscribe()
            }
            ServiceLocator.subscriptions.clear()

            networkObservers.clear()

            // Cleared only at the end; later calls see not-initialized until initialize runs
            // again.
            controller = null
            state = State.IDLE
        }

        /**
         * Returns a banner view, or null after tracking show_failed tagged BANNER and calling the
         * listener directly on the caller's thread. It does not change state, and only a missing
         * controller or INITIALIZING is rejected here.
         */
        fun createBanner(activity: Activity, listener: AdViewListener): TormeraAdView? {
            // Fetched before the checks so that a failure can be tracked even when no controller
            // exists.
            val analytics = ServiceLocator.getSessionHost(activity.applicationContext).analytics()

            try {
                when {
                    // Thrown so that the catch reports it the same way as an exception from the
                    // controller.
                    controller == null || state == State.INITIALIZING -> throw ShowError(ShowError.Type.NOT_INITIALIZED)
                }

                return controller!!.createBanner(activity, listener)
            } catch (e: Exception) {
                val error = e.toShowError()

                analytics.track(
                    AnalyticsEvent(
                        "show_failed",
                        mapOf("reason" to error.type.nameBeautified, "detailed_reason" to error.message.orEmpty())
                    ),
                    AdFormat.BANNER
                )

                listener.onShowFailed(error)

                return null
            }
        }

        /**
         * Returns the ServiceLocator settings object without checking for a controller, so it
         * works before initialization.
         */
        fun getSettings(): TormeraSettings {
            return ServiceLocator.settings
        }

        /**
         * Outcomes: during INITIALIZING it returns silently; with a controller present it reports
         * success at once; an invalid key goes to InitializeFailureHandler; otherwise state
         * becomes INITIALIZING and InitializeCoroutine runs on IO.
         */
        fun initialize(context: Context, apiKey: String, listener: InitializationListener) {
            logger.logIfDebug {
                "initialize"
            }

            val applicationContext = context.applicationContext

            val sessionHost = ServiceLocator.getSessionHost(applicationContext)
            val analytics = sessionHost.analytics()

            // Checked before onInitializeRequested, so a duplicate call while initializing is
            // neither tracked nor answered.
            if (state == State.INITIALIZING) {
                return
            }

            // Shared by the catch below and by the coroutine's exception handler, so both paths
            // report the same way.
            val onInitFailed = InitializeFailureHandler(analytics, listener)

            try {
                analytics.onInitializeRequested()

                // With a controller present, success is reported again and the apiKey passed in is
                // not validated.
                if (controller != null) {
                    analytics.track(AnalyticsEvent.InitializeEvents.initializeSuccess)

                    listener.onInitialized()

                    return
                }

                // A valid API key is exactly 16 characters without any whitespace
                val filteredApiKey = apiKey.filterNot { it.isWhitespace() }
                // Example: a 16-character key plus a trailing space filters to a different string
                // and fails; a 15-character key fails on length.
                if (filteredApiKey != apiKey || filteredApiKey.length != 16) {
                    throw InitError(InitError.Type.INVALID_API_KEY)
                }

                // Set before launching, so a call made before the coroutine finishes returns at
                // the INITIALIZING check.
                state = State.INITIALIZING

                // The CoroutineExceptionHandler companion object is the key under which the
                // handler joins the context.
                CoroutineScope(Dispatchers.IO + InitializeExceptionHandler(CoroutineExceptionHandler, onInitFailed)).launch {
                    InitializeCoroutine(context, sessionHost, analytics, applicationContext, apiKey, listener).invoke()
                }
            } catch (e: Exception) {
                onInitFailed(e)
            }
        }

        /**
         * A missing controller, INITIALIZING or SHOWING_AD fail at once on the caller's thread
         * with a ClaimRewardError and no failure tracking; SHOWING_CLAIM_REWARD calls
         * onRewardScreenShown instead of opening a second screen; only IDLE moves to
         * SHOWING_CLAIM_REWARD and launches the screen on Main.
         */
        fun presentOfflineRewardsScreen(activity: Activity, listener: ClaimRewardsListener) {
            val analytics = ServiceLocator.getSessionHost(activity.applicationContext).analytics()

            // Tracked before any check, so rejected requests are counted as well.
            analytics.onRewardsScreenRequested()

            val onRewardFailed = RewardFailureHandler(analytics, listener)
            val exceptionHandler = RewardScreenExceptionHandler(CoroutineExceptionHandler, onRewardFailed)

            try {
                if (controller == null) {
                    listener.onRewardScreenFailed(ClaimRewardError(ClaimRewardError.Type.NOT_INITIALIZED))
                    return
                }

                when (state) {
                    State.INITIALIZING -> {
                        listener.onRewardScreenFailed(ClaimRewardError(ClaimRewardError.Type.NOT_INITIALIZED))
                        return
                    }

                    State.SHOWING_AD -> {
                        listener.onRewardScreenFailed(ClaimRewardError(ClaimRewardError.Type.AD_SHOWING))
                        return
                    }

                    State.SHOWING_CLAIM_REWARD -> {
                        listener.onRewardScreenShown()
                        return
                    }

                    else -> {}
                }

                // Set before launching; RewardScreenExceptionHandler on failure, or
                // IdleResetAction, returns it to IDLE.
                state = State.SHOWING_CLAIM_REWARD

                CoroutineScope(Dispatchers.Main + exceptionHandler).launch {
                    RewardScreenCoroutine(activity, listener).invoke()
                }
            } catch (e: Exception) {
                // Exceptions thrown here are reported the same way as coroutine failures: tracked,
                // logged and sent to the listener on Main.
                onRewardFailed(e)
            }
        }

        /**
         * Returns null both when no controller exists and when the controller throws; state is not
         * checked.
         */
        fun checkOfflineRewards(): TormeraRewards? {
            return try {
                val rewards = controller?.checkOfflineRewards()

                logger.logIfDebug {
                    "checkRewards - on retrieved $rewards"
                }

                rewards
            } catch (e: Exception) {
                null
            }
        }

        /**
         * The observer is subscribed to monitor changes every time, with the subscription kept in
         * ServiceLocator for cleanup. When ready it gets the current status at once; otherwise it
         * is queued and PostInitNotifier delivers that status after initialization.
         */
        fun registerNetworkObserver(context: Context, observer: NetworkObserver) {
            val networkMonitor = ServiceLocator.getNetworkMonitor(context)

            ServiceLocator.subscriptions.add(networkMonitor.subscribe(NetworkChangeHandler(observer)))

            // !== compares references, which for enum constants matches equality.
            if (controller != null && state !== State.INITIALIZING) {
                observer.onNetworkChange(networkMonitor.currentState().status)
            } else {
                networkObservers.add(observer)
            }
        }

        /**
         * Shortcut for showAd with the INTERSTITIAL format.
         */
        fun showInterstitial(activity: Activity, listener: ShowListener) {
            showAd(activity, AdFormat.INTERSTITIAL, listener)
        }

        /**
         * Shortcut for showAd with the REWARDED format.
         */
        fun showRewarded(activity: Activity, listener: ShowListener) {
            showAd(activity, AdFormat.REWARDED, listener)
        }

        /**
         * Each rejection is thrown as a ShowError and goes through ShowFailureHandler, so it is
         * tracked as show_failed and delivered on Main. Example: a call while SHOWING_CLAIM_REWARD
         * throws CLAIM_REWARDS_SCREEN_SHOWING and leaves state unchanged.
         */
        fun showAd(activity: Activity, format: AdFormat, listener: ShowListener) {
            val analytics = ServiceLocator.getSessionHost(activity.applicationContext).analytics()

            analytics.onShowRequested(format)

            val onShowFailed = ShowFailureHandler(format, analytics, listener)
            val exceptionHandler = ShowExceptionHandler(CoroutineExceptionHandler, onShowFailed)

            try {
                if (controller == null) {
                    throw ShowError(ShowError.Type.NOT_INITIALIZED)
                }

                when (state) {
                    State.INITIALIZING -> throw ShowError(ShowError.Type.NOT_INITIALIZED)

                    State.SHOWING_AD -> throw ShowError(ShowError.Type.ALREADY_SHOWING)

                    State.SHOWING_CLAIM_REWARD -> throw ShowError(ShowError.Type.CLAIM_REWARDS_SCREEN_SHOWING)

                    else -> {}
                }

                // From here ShowListenerWrapper on completion or failure, or ShowExceptionHandler
                // on a thrown exception, puts state back to IDLE.
                state = State.SHOWING_AD

                // The launched coroutine gets the raw listener; ShowCoroutine wraps it, and
                // ShowFailureHandler uses the raw one.
                CoroutineScope(Dispatchers.Main + exceptionHandler).launch {
                    ShowCoroutine(activity, format, listener).invoke()
                }
            } catch (e: Exception) {
                onShowFailed(e)
            }
        }
    }
}
