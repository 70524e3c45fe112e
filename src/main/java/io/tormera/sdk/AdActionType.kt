package io.tormera.sdk

/**
 * The choice made when close is tapped before the minimum watch time.
 */
enum class AdActionType {
    SKIP, SHOW_ENDSCREEN
}
