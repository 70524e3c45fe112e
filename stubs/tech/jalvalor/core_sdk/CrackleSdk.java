// Stand-in of the ad network's SDK: its entry object. Ads load only once it is initialised.
package tech.jalvalor.core_sdk;

import android.content.Context;

import tech.jalvalor.core_sdk.listener.CrackleInitListener;

public final class CrackleSdk {

    public static final CrackleSdk INSTANCE = new CrackleSdk();

    private volatile boolean initialized;

    private CrackleSdk() {
    }

    public void initialize(Context context, CrackleInitListener listener) {
        initialized = true;
        listener.onInitialized();
    }

    public boolean isInitialized() {
        return initialized;
    }
}
