package io.tormera.sdk

/**
 * An ad picked by AdSelector with the player of its stored asset (null when the ad has no asset
 * path or type; the selector drops those). Callers read the ad as adConfig or advertising and the
 * player as assetConfig.
 */
internal class AdResponse(val ad: Advertising, val session: SessionManager?) {
    val adConfig: Advertising get() = ad
    val advertising: Advertising get() = ad
    val assetConfig: SessionManager? get() = session
}
