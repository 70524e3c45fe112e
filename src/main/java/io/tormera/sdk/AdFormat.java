/*
 * Names the three ad formats passed to tracking, setFormat and resetFormat.
 */
package io.tormera.sdk;

public enum AdFormat {
    REWARDED,
    INTERSTITIAL,
    BANNER;
}
