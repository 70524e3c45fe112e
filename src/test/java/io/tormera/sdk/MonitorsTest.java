/*
 * Tests two monitors without the SDK: NetworkConnectivityMonitor through a NetworkStateCallback
 * over a shadowed ConnectivityManager, and AppStateMonitor over a hand-built LifecycleRegistry.
 * Both run on the unconfined dispatcher, so each assertion can follow the event it checks
 * directly.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import io.tormera.sdk.internal.monitor.AppStateMonitor;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {

    @Test
    public void networkMonitorFollowsTheConnectionAndTellsOnlyChanges() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        Network network = cm.getActiveNetwork();
        // Gives the active network a Wi-Fi transport, so the monitor's first reading reports
        // NetworkType.WIFI.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadow.setNetworkCapabilities(network, wifi);

        NetworkConnectivityMonitor monitor = new NetworkConnectivityMonitor(app, new TaggedLogger("test"), Dispatchers.getUnconfined());
        assertEquals(NetworkType.WIFI, monitor.currentState().getConnectionType());
        List<ConnectionStatus> seen = new ArrayList<>();
        monitor.subscribe(state -> { seen.add(state.getStatus()); return Unit.INSTANCE; });
        // Built by hand rather than registered with the system, so the test calls it directly.
        NetworkStateCallback callback = new NetworkStateCallback(monitor);

        // The network is already the current one, so the state does not change and the subscriber
        // is not called.
        callback.onAvailable(network);
        assertTrue("no change, no news", seen.isEmpty());

        // With no active network info, the lost callback produces exactly one OFFLINE notice and a
        // disconnected state.
        shadow.setActiveNetworkInfo(null);
        callback.onLost(network);
        assertEquals(List.of(ConnectionStatus.OFFLINE), seen);
        assertFalse(monitor.getNetworkState().isConnected());
    }

    @Test
    public void appStateMonitorReportsBackgroundAndForegroundUntilStopped() {
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        // The same registry, cast back so the test can move its state.
        LifecycleRegistry lifecycle = (LifecycleRegistry) owner.getLifecycle();
        AppStateMonitor monitor = new AppStateMonitor(new TaggedLogger("test"), Dispatchers.getUnconfined(), owner);
        List<AppStateMonitor.State.Type> seen = new ArrayList<>();
        monitor.register(state -> { seen.add(state.getType()); return Unit.INSTANCE; });

        monitor.start();
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);  // first start: recorded, not told
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // A stop then a start yields BACKGROUND then FOREGROUND, and the first move to RESUMED
        // adds nothing.
        assertEquals(List.of(AppStateMonitor.State.Type.BACKGROUND, AppStateMonitor.State.Type.FOREGROUND), seen);

        // After stop, later lifecycle events reach no subscriber, and the monitor's observer is
        // gone from the registry.
        monitor.stop();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertEquals(2, seen.size());
        assertEquals(0, lifecycle.getObserverCount());
    }
}
