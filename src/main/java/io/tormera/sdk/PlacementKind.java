/*
 * Placement kinds, each with a fixed integer code; codes run from 1 to 6, and AUTO uses 10.
 */
package io.tormera.sdk;

public enum PlacementKind {
    ENDSCREEN(1),
    OVERLAY(2),
    FULLSCREEN_CTA_ENDSCREEN(3),
    FULLSCREEN_CTA_VIDEO(4),
    CTA_BANNER(5),
    FULLSCREEN_CTA_BANNER(6),
    AUTO(10);

    public final int code;

    PlacementKind(int code) {
        this.code = code;
    }
}
