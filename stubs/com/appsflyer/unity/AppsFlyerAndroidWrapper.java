// Stand-in for the attribution service's Unity wrapper (not in the tree): attributeAndOpenStore
// records each call (store target, campaign, parameters) in `calls` and opens nothing.
package com.appsflyer.unity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerAndroidWrapper {
    public static final class StoreOpen {
        public final String storeTarget;
        public final String campaign;
        public final Map<String, String> parameters;

        StoreOpen(String storeTarget, String campaign, Map<String, String> parameters) {
            this.storeTarget = storeTarget;
            this.campaign = campaign;
            this.parameters = parameters;
        }

        @Override
        public String toString() {
            return "store=" + storeTarget + " campaign=" + campaign + " parameters=" + parameters;
        }
    }

    public static final List<StoreOpen> calls = new CopyOnWriteArrayList<>();

    public static void attributeAndOpenStore(String storeTarget, String campaign, Map<String, String> parameters) {
        calls.add(new StoreOpen(storeTarget, campaign, new HashMap<>(parameters)));
    }
}
