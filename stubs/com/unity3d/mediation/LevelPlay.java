// Stand-in of the mediation SDK's entry class: only its version, which is the stand-in's own.
package com.unity3d.mediation;

public class LevelPlay {

    private static final String SDK_VERSION = "1.0.0";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
