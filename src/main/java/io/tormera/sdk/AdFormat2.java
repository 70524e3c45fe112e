package io.tormera.sdk;

/**
 * Ad formats accepted by FormatLoader and AdController methods.
 */
public enum AdFormat2 {
    REWARDED,
    INTERSTITIAL,
    BANNER;
}
