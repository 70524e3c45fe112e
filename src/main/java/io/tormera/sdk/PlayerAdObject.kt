/*
 * Public ad object that pairs the base ad data with a VideoPlayer.
 */
package io.tormera.sdk

class PlayerAdObject internal constructor(
    type: AdFormat,
    objectId: String,
    advertising: Ad,
    val player: VideoPlayer
) : TormeraAdImpl(
    type,
    objectId,
    advertising
)
