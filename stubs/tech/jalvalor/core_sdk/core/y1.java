// Stand-in of the ad network's SDK: its core store. Keeps the mediation data by key (setA) and the integration
// type (setB) to be read back; error reports (a) go to the log.
package tech.jalvalor.core_sdk.core;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class y1 {

    public static final y1 INSTANCE = new y1();

    private final Map<String, t1> mediationData = new ConcurrentHashMap<>();
    private volatile String integrationType;

    private y1() {
    }

    public void setA(String key, t1 value) {
        mediationData.put(key, value);
    }

    public t1 getA(String key) {
        return mediationData.get(key);
    }

    public void setB(String integrationType) {
        this.integrationType = integrationType;
    }

    public String getB() {
        return integrationType;
    }

    public void a(String report, String query) {
        Log.w("CrackleSdk", query + " " + report);
    }
}
