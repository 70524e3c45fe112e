/*
 * Tracks whether the device has a working internet connection by combining a direct check of the
 * active network with a default-network callback that refreshes a cached flag. The constructor and
 * start both take a fresh reading. start then registers the callback and stop unregisters it, so
 * the two are meant to be paired. isInternetAvailable does not rely on the cache: it re-runs the
 * full check on each call and writes the result back. The flag is volatile because the system
 * delivers callback events on its own thread.
 */
package com.solmera.nativevideo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

final class InternetAvailabilityTracker {
    private final ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Guards against registering twice and against unregistering a callback that never took.
     */
    private boolean networkMonitorRegistered = false;
    private volatile boolean internetAvailable = false;

    InternetAvailabilityTracker(Context context) {
        // getSystemService can return null. Every path checks for that and then reports the device
        // as offline.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        internetAvailable = resolveInternetAvailability();
    }

    void start() {
        internetAvailable = resolveInternetAvailability();
        registerNetworkMonitor();
    }

    void stop() {
        unregisterNetworkMonitor();
    }

    boolean isInternetAvailable() {
        internetAvailable = resolveInternetAvailability();
        return internetAvailable;
    }

    private boolean resolveInternetAvailability() {
        if (connectivityManager == null) {
            CrossPromotionAdLog.d(
                    "[InternetTracker] resolveInternetAvailability=false reason=connectivity_manager_null"
            );
            return false;
        }

        // The legacy connected check runs first, and a disconnected active network returns before
        // any capability lookup.
        @SuppressWarnings("deprecation")
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (!isConnected) {
            CrossPromotionAdLog.d(
                    "[InternetTracker] resolveInternetAvailability=false reason=active_network_disconnected"
            );
            return false;
        }

        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            CrossPromotionAdLog.d(
                    "[InternetTracker] resolveInternetAvailability=false reason=active_network_null sdk="
                            + Build.VERSION.SDK_INT
            );
            return false;
        }

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        if (capabilities == null) {
            CrossPromotionAdLog.d(
                    "[InternetTracker] resolveInternetAvailability=false reason=network_capabilities_null sdk="
                            + Build.VERSION.SDK_INT
            );
            return false;
        }

        boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        boolean hasValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Both capabilities are required. INTERNET means the network claims internet access, while
        // VALIDATED means the system has confirmed it, so a captive portal with INTERNET but not
        // VALIDATED reports false.
        boolean available = hasInternet && hasValidated;
        CrossPromotionAdLog.d(
                "[InternetTracker] resolveInternetAvailability=" + available
                        + " sdk=" + Build.VERSION.SDK_INT
                        + " isConnected=" + isConnected
                        + " hasInternetCapability=" + hasInternet
                        + " hasValidatedCapability=" + hasValidated
        );
        return available;
    }

    private void registerNetworkMonitor() {
        if (connectivityManager == null || networkMonitorRegistered) {
            return;
        }

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                internetAvailable = resolveInternetAvailability();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                // A null capabilities object counts as offline. Otherwise the flag is recomputed
                // from the active network, not from the arguments passed to this callback.
                if (networkCapabilities == null) {
                    internetAvailable = false;
                    return;
                }
                internetAvailable = resolveInternetAvailability();
            }

            @Override
            public void onLost(Network network) {
                // Loss and unavailability clear the flag directly; the next onAvailable or
                // capability change sets it again.
                internetAvailable = false;
            }

            @Override
            public void onUnavailable() {
                internetAvailable = false;
            }
        };

        try {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
            // Marked as registered only after the call returns. On failure the callback is
            // dropped, so a later start can try again.
            networkMonitorRegistered = true;
        } catch (Exception error) {
            CrossPromotionAdLog.w("Unable to register network monitor", error);
            networkCallback = null;
        }
    }

    private void unregisterNetworkMonitor() {
        if (!networkMonitorRegistered || connectivityManager == null || networkCallback == null) {
            return;
        }

        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (Exception ignored) {
        } finally {
            // Cleared in finally so that a failing unregister still leaves the tracker ready to
            // register again on the next start.
            networkMonitorRegistered = false;
            networkCallback = null;
        }
    }
}
