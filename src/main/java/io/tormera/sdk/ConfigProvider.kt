/*
 * Exposes the stored manifest's settings as typed values, falling back to fixed defaults while no
 * manifest is stored. Every property and function re-reads metaCache.meta through metaConfig, so
 * results follow the latest manifest rather than one captured at construction. ScreenConfig and
 * AppSheetConfig wrap the same manifest and pass its nullable fields through unchanged.
 */
package io.tormera.sdk

internal class ConfigProvider(
    private val metaCache: ConfigSource,
) {

    val isBannerEnabled: Boolean
        get() = metaConfig?.adAutoAppsheetEnabled ?: false

    val isInterstitialEnabled: Boolean
        get() = metaConfig?.adCompletionAutoskipInterstitialEnabled ?: false

    val isRewardedEnabled: Boolean
        get() = metaConfig?.adCompletionInterstitialClaimOnlineCtaEnabled ?: false

    /**
     * Unlike most flags here, this and isCloseAllowed default to true without a manifest.
     */
    val isSkipAllowed: Boolean
        get() = metaConfig?.adCompletionClaimOnlineCtaEnabled ?: true

    /**
     * Falls back to 20 without a manifest; pollInterval and timeoutSeconds fall back likewise to 5
     * and 30.
     */
    val maxAttempts: Int
        get() = metaConfig?.bannerAdRollerTimeoutSeconds ?: 20

    val isDebugMode: Boolean
        get() = metaConfig?.claimRewardAutomaticAppsheetEnabled ?: false

    val isCloseAllowed: Boolean
        get() = metaConfig?.claimRewardStoringEnabled ?: true

    val metaConfig: MetaDto?
        get() = metaCache.meta

    val pollInterval: Int
        get() = metaConfig?.playbackSkipInterstitialDelay ?: 5

    val timeoutSeconds: Int
        get() = metaConfig?.playbackSkipRewardedDelay ?: 30

    val isAutoPlayEnabled: Boolean
        get() = metaConfig?.playbackSkipInterstitialLoadingEnabled ?: false

    val isTestMode: Boolean
        get() = metaConfig?.playbackSkipRewardedLoadingEnabled ?: false

    /** The show and claim-screen settings; null (callers' defaults) until a manifest is stored. */
    fun getConfig(): ScreenConfig? = metaConfig?.let(::ScreenConfig)

    /**
     * Reads the same field as isDebugMode, so the two always agree.
     */
    fun isAppSheetEnabled(): Boolean = metaConfig?.claimRewardAutomaticAppsheetEnabled ?: false

    fun appSheetConfig(): AppSheetConfig? = metaConfig?.let(::AppSheetConfig)

    /** Each member is null when the manifest leaves it out, so the caller's default applies. */
    class ScreenConfig(private val meta: MetaDto) {
        fun isMutedByDefault(): Boolean? = meta.playbackMuteByDefaultEnabled
        fun closeCountsAsComplete(): Boolean? = meta.giveOfflineRewardForAppForceClose
        val enabled: Boolean? get() = meta.claimRewardCloseEnabled
        val expanded: Boolean? get() = meta.claimRewardCombineRewardsEnabled
        val timeoutSeconds: Int? get() = meta.claimRewardCloseDelay
    }

    class AppSheetConfig(private val meta: MetaDto) {
        fun autoShowDelaySeconds(): Int? = meta.claimRewardAutomaticAppsheetDelay
    }
}
