package io.tormera.sdk

/**
 * Kind of a typed button; picks its colours from the theme (ButtonUi.backgroundColor / contentColor).
 */
enum class ActionType {
    INSTALL,
    PLAY,
    CHEST,
}
