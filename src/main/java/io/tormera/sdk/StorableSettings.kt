package io.tormera.sdk

/** Embedded in StorableAdvertising as columns assetisMissing, assetcontentPath, assetassetPath. */
internal data class StorableAsset(
    @JvmField val isEmpty: Boolean = false,
    @JvmField val contentPath: String? = null,
    @JvmField val assetPath: String? = null,
)

/** Embedded in StorableAdConfig as columns configskipcountdown, configskipdelay. */
internal data class SkipSetting(@JvmField val countdown: Int, @JvmField val delay: Int)

/** Embedded in StorableAdConfig as columns configpromptplayback, configpromptdismiss. */
internal data class PromptSetting(@JvmField val playback: Boolean, @JvmField val dismiss: Boolean)
