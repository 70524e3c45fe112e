/*
 * Three screen kinds: claim reward, ad completion and playback.
 */
package io.tormera.sdk;

public enum ScreenType {
    CLAIM_REWARD_SCREEN,
    AD_COMPLETION_SCREEN,
    PLAYBACK_SCREEN;
}
