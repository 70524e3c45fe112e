// Stand-in for the ad SDK's plug-in register (outside code): event listeners by ad unit fingerprint.
package org.prebid.mobile.api.rendering.pluginrenderer;

import java.util.HashMap;
import java.util.Map;

public class PrebidMobilePluginRegister {
    private static final PrebidMobilePluginRegister instance = new PrebidMobilePluginRegister();
    private final Map<String, PluginEventListener> listeners = new HashMap<>();

    public static PrebidMobilePluginRegister getInstance() { return instance; }

    public synchronized void registerEventListener(PluginEventListener listener, String fingerprint) {
        listeners.put(fingerprint, listener);
    }

    public synchronized void unregisterEventListener(String fingerprint) {
        listeners.remove(fingerprint);
    }
}
