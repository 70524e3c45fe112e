package io.tormera.sdk

/**
 * The show settings of one ad, read from its manifest entry: the rewarded presenters read them as
 * showConfig(), the skippable ones as settings(). Without skip settings the whole video plays
 * before close; a set prompt flag asks before playback (no auto start) or hides the close button.
 */
internal class ShowSettings(private val ad: Advertising) {
    /** Video length in seconds. */
    val duration: Int get() = ad.duration
    val isMuted: Boolean get() = ad.config.audioMuted
    val hasVideo: Boolean get() = ad.type == Advertising.AdType.VAST

    fun skippable(): Boolean = ad.config.skip != null
    fun closeDelay(): Int = ad.config.skip?.delay ?: ad.duration
    fun autoStart(): Boolean = ad.config.prompt?.playback != true
    fun isCloseButtonHidden(): Boolean = ad.config.prompt?.dismiss == true
}
