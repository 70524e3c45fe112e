/*
 * Holds an ad's cpi, its optional skip and prompt settings, and its audio mute flag.
 */
package io.tormera.sdk

internal data class StorableAdConfig(
    val cpi: Double,
    val skip: SkipSetting?,
    val prompt: PromptSetting?,
    val audioMuted: Boolean
)
