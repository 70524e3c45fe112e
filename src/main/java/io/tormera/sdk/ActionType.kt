package io.tormera.sdk

/**
 * Kind of a typed button; picks its colours from the theme (ButtonUi.backgroundColor / contentColor).
 */
enum class ActionType {
    INSTALL,
    PLAY,
    CHEST,
    /** The claim button of the offline rewards screen: green like a reward chest, light text. */
    PRIMARY,
}
