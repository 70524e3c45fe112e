/*
 * Each constant pairs a label, spelled the same as its own name, with a fixed width and height.
 * The getters only return what the constructor stored.
 */
package com.lanrinex.mobile.unity;

import org.prebid.mobile.AdSize;

/**
 * Banner formats Unity asks for, with their size in dp.
 */
public enum PbUnityAdFormat {
    BANNER("BANNER", new AdSize(320, 50)),
    MREC("MREC", new AdSize(300, 250)),
    LEADER("LEADER", new AdSize(728, 90));

    private final String label;
    private final AdSize size;

    PbUnityAdFormat(String label, AdSize size) {
        this.label = label;
        this.size = size;
    }

    public AdSize getSize() {
        return size;
    }

    public String getLabel() {
        return label;
    }
}
