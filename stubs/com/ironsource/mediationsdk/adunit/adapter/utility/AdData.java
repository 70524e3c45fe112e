// Stand-in of the mediation SDK: the configuration the host hands to an adapter call.
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.Map;

public class AdData {

    private final Map<String, Object> configuration;

    public AdData(Map<String, Object> configuration) {
        this.configuration = configuration;
    }

    public Map<String, Object> getConfiguration() {
        return configuration;
    }
}
