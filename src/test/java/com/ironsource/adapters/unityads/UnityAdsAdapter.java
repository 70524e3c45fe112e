package com.ironsource.adapters.unityads;

/** Another network's adapter as present in the app, for the mediation metadata test: only its version. */
public class UnityAdsAdapter {
    public static final String VERSION = "4.3.61";
}
