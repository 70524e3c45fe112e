/*
 * Builds a BreathMonitor from real battery, network and app-state monitors on the unconfined
 * dispatcher. The app state comes from a LifecycleOwner the test moves by hand, and an Analytics
 * proxy records each logged event. A network loss goes through Robolectric's
 * ShadowConnectivityManager and a stop goes through the lifecycle registry. The test checks that
 * each change emits a BreathState with its trigger plus the latest value of the other source. It
 * also checks that each change is logged, that start registers one network callback and that stop
 * removes it.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import io.tormera.sdk.internal.monitor.AppStateMonitor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class BreathMonitorTest {

    @Test
    public void breathStateJoinsTheLatestNetworkAndAppStatesAndLogsEachChange() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        Network network = cm.getActiveNetwork();
        // AppStateMonitor observes this owner, and the test changes its lifecycle state directly
        // through the registry.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        LifecycleRegistry lifecycle = (LifecycleRegistry) owner.getLifecycle();
        List<AnalyticsEvent> logged = new ArrayList<>();
        // The proxy records only logEvent calls and returns null for every method.
        Analytics analytics = (Analytics) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Analytics.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("logEvent")) logged.add((AnalyticsEvent) args[0]);
                    return null;
                });
        TaggedLogger logger = new TaggedLogger("test");
        NetworkConnectivityMonitor networkMonitor = new NetworkConnectivityMonitor(app, logger, Dispatchers.getUnconfined());
        BreathMonitor monitor = new BreathMonitor(0L, new BatteryMonitor(app, logger, Dispatchers.getUnconfined()),
                networkMonitor, new AppStateMonitor(logger, Dispatchers.getUnconfined(), owner), analytics, logger);
        List<BreathState> seen = new ArrayList<>();
        monitor.subscribe(state -> { seen.add(state); return Unit.INSTANCE; });

        monitor.start();
        // A second start adds no second network callback.
        monitor.start();
        assertEquals("the network is requested once", 1, shadow.getNetworkCallbacks().size());
        // The app becomes foreground before any change is sent. The size check below shows this
        // adds nothing to seen, yet the first emitted state carries FOREGROUND.
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);

        // The shadow reports no active network before onLost, and the state reported after the
        // loss is OFFLINE.
        shadow.setActiveNetworkInfo(null);
        shadow.getNetworkCallbacks().iterator().next().onLost(network);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);

        assertEquals(2, seen.size());
        assertEquals(EventSource.NETWORK, seen.get(0).getTrigger());
        assertEquals(AppStateMonitor.State.Type.FOREGROUND, seen.get(0).getApp().getType());
        // Triggered by the app, yet it still carries the earlier network loss.
        BreathState last = seen.get(1);
        assertEquals(EventSource.APP, last.getTrigger());
        assertEquals("the app change keeps the network loss", ConnectionStatus.OFFLINE, last.getNetwork().getStatus());
        assertEquals(AppStateMonitor.State.Type.BACKGROUND, last.getApp().getType());
        assertEquals(last, monitor.getState());
        assertEquals("network_state_changed", logged.get(0).getName());
        assertEquals("no_connection", logged.get(0).getPayload().get("state"));
        assertEquals("app_state_changed", logged.get(1).getName());
        assertEquals("background", logged.get(1).getPayload().get("state"));

        // stop unregisters the callback from the connectivity manager and clears the monitor's
        // reference to it.
        monitor.stop();
        assertEquals(0, shadow.getNetworkCallbacks().size());
        assertNull(networkMonitor.getCallback());
    }
}
