/*
 * Carries server metadata parsed by Gson, with each field bound to a JSON key through
 * @SerializedName, so parsing follows those key strings and not the Kotlin property names. All
 * fields are nullable and start as null, so any key the JSON omits stays null and readers must
 * supply their own defaults. toString, equals and hashCode are written by hand over the same
 * fields, and a field added or removed must be changed in all three to keep equals and hashCode
 * consistent.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * A plain class with a no-argument constructor, which lets Gson create the instance and then set
 * these val fields by reflection.
 */
internal class MetaDto {
    /**
     * ttl is an Int? rather than Int, so a missing key reads as null instead of 0; hashCode then
     * counts it as 0 while equals still tells null from 0.
     */
    @SerializedName("ttl")
    val ttl: Int? = null

    /**
     * Stored as Long, so values beyond the Int range parse; its hash is Long.hashCode, which xors
     * the upper and lower 32 bits together, so 1L hashes to 1.
     */
    @SerializedName("created_timestamp")
    val createdTimestamp: Long? = null

    @SerializedName("app_id")
    val appId: String? = null

    /**
     * Private: apart from Gson, only toString, equals and hashCode read it, so it affects
     * comparisons and logs but nothing outside the class.
     */
    @SerializedName("app_store_id")
    private val appStoreId: String? = null

    @SerializedName("title")
    val title: String? = null

    /**
     * Private like appStoreId; two instances that differ only here are still unequal.
     */
    @SerializedName("platform")
    private val platform: String? = null

    @SerializedName("bundle_id")
    val bundleId: String? = null

    @SerializedName("publisher_id")
    val publisherId: String? = null

    /**
     * Private like appStoreId, read only within this class.
     */
    @SerializedName("publisher_name")
    private val publisherName: String? = null

    @SerializedName("user_agent")
    val userAgent: String? = null

    @SerializedName("region")
    val region: String? = null

    /**
     * Each Boolean? here has three states; equals treats null and false as different, and hashCode
     * gives null 0, false 1237 and true 1231.
     */
    @SerializedName("test_mode_enabled")
    val testModeEnabled: Boolean? = null

    @SerializedName("ad_auto_appsheet_enabled")
    val adAutoAppsheetEnabled: Boolean? = null

    /**
     * The key carries an is_ prefix that the property drops, while isEventDetailedReasonEnabled
     * and isExternalAnalyticsEnabled keep it in both, so search by the key string when tracing a
     * server field.
     */
    @SerializedName("is_fullscreen_cta_enabled")
    val fullscreenCtaEnabled: Boolean? = null

    @SerializedName("playback_mute_by_default_enabled")
    val playbackMuteByDefaultEnabled: Boolean? = null

    /**
     * The key playback_skip_delay has no rewarded in it although the property and its toString
     * label do; the interstitial delay below uses its own key, so the two values come from
     * different JSON entries.
     */
    @SerializedName("playback_skip_delay")
    val playbackSkipRewardedDelay: Int? = null

    @SerializedName("playback_skip_rewarded_loading_enabled")
    val playbackSkipRewardedLoadingEnabled: Boolean? = null

    @SerializedName("playback_skip_interstitial_delay")
    val playbackSkipInterstitialDelay: Int? = null

    @SerializedName("playback_skip_interstitial_loading_enabled")
    val playbackSkipInterstitialLoadingEnabled: Boolean? = null

    @SerializedName("playback_online_enabled")
    val playbackOnlineEnabled: Boolean? = null

    @SerializedName("playback_offline_enabled")
    val playbackOfflineEnabled: Boolean? = null

    @SerializedName("ad_completion_autoskip_interstitial_enabled")
    val adCompletionAutoskipInterstitialEnabled: Boolean? = null

    @SerializedName("ad_completion_claim_online_cta_enabled")
    val adCompletionClaimOnlineCtaEnabled: Boolean? = null

    @SerializedName("ad_completion_interstitial_claim_online_cta_enabled")
    val adCompletionInterstitialClaimOnlineCtaEnabled: Boolean? = null

    /**
     * The delay fields are Int? and nothing in this class states their unit; only the toString
     * labels add a Seconds suffix.
     */
    @SerializedName("ad_completion_automatic_appsheet_delay")
    val adCompletionAutomaticAppsheetDelay: Int? = null

    @SerializedName("ad_completion_close_delay")
    val adCompletionCloseDelay: Int? = null

    @SerializedName("ad_completion_offline_close_delay")
    val adCompletionOfflineCloseDelay: Int? = null

    @SerializedName("claim_reward_automatic_appsheet_delay")
    val claimRewardAutomaticAppsheetDelay: Int? = null

    @SerializedName("claim_reward_combine_rewards_enabled")
    val claimRewardCombineRewardsEnabled: Boolean? = null

    /**
     * claimRewardCloseEnabled and claimRewardCloseDelay are separate keys and nothing here ties
     * them, so the delay may be set while the flag is null or false.
     */
    @SerializedName("claim_reward_close_enabled")
    val claimRewardCloseEnabled: Boolean? = null

    @SerializedName("claim_reward_close_delay")
    val claimRewardCloseDelay: Int? = null

    @SerializedName("claim_reward_storing_enabled")
    val claimRewardStoringEnabled: Boolean? = null

    @SerializedName("banner_ad_roller_timeout_seconds")
    val bannerAdRollerTimeoutSeconds: Int? = null

    @SerializedName("backend_adjust_events_enabled")
    val backendAdjustEventsEnabled: Boolean? = null

    @SerializedName("backend_appsflyer_events_enabled")
    val backendAppsflyerEventsEnabled: Boolean? = null

    @SerializedName("is_event_detailed_reason_enabled")
    val isEventDetailedReasonEnabled: Boolean? = null

    @SerializedName("claim_reward_automatic_appsheet_enabled")
    val claimRewardAutomaticAppsheetEnabled: Boolean? = null

    @SerializedName("give_offline_reward_for_app_force_close")
    val giveOfflineRewardForAppForceClose: Boolean? = null

    @SerializedName("claim_reward_tap_appsheet_enabled")
    val claimRewardTapAppsheetEnabled: Boolean? = null

    /**
     * Gson fills this with an ArrayList of the JSON array's strings in order; equals and hashCode
     * compare elements in order, so the same events in another order make two instances unequal.
     */
    @SerializedName("external_analytics_events")
    val externalAnalyticsEvents: ArrayList<String>? = null

    @SerializedName("is_external_analytics_enabled")
    val isExternalAnalyticsEnabled: Boolean? = null

    /**
     * Prints every field, private ones included, but the prefix reads MetaDTO and several labels
     * differ from both the property and the JSON key, for example adAutoAppsheetEnabled prints as
     * adAutoAppSheetEnabled and fullscreenCtaEnabled as isFullscreenCTAEnabled, so log searches
     * must use these labels.
     */
    override fun toString(): String {
        return "MetaDTO(ttl=$ttl, " +
                "createdTimestamp=$createdTimestamp, " +
                "appId=$appId, " +
                "appStoreId=$appStoreId, " +
                "title=$title, " +
                "platform=$platform, " +
                "bundleId=$bundleId, " +
                "publisherId=$publisherId, " +
                "publisherName=$publisherName, " +
                "userAgent=$userAgent, " +
                "region=$region, " +
                "testModeEnabled=$testModeEnabled, " +
                "adAutoAppSheetEnabled=$adAutoAppsheetEnabled, " +
                "isFullscreenCTAEnabled=$fullscreenCtaEnabled, " +
                "playbackMuteByDefaultEnabled=$playbackMuteByDefaultEnabled, " +
                "playbackSkipButtonRewardedDelaySeconds=$playbackSkipRewardedDelay, " +
                "playbackSkipRewardedLoadingEnabled=$playbackSkipRewardedLoadingEnabled, " +
                "playbackSkipButtonInterstitialDelaySeconds=$playbackSkipInterstitialDelay, " +
                "playbackSkipInterstitialLoadingEnabled=$playbackSkipInterstitialLoadingEnabled, " +
                "playbackOnlineEnabled=$playbackOnlineEnabled, " +
                "playbackOfflineEnabled=$playbackOfflineEnabled, " +
                "adCompletionAutoSkipInterstitialEnabled=$adCompletionAutoskipInterstitialEnabled, " +
                "adCompletionRewardedClaimOnlineCtaEnabled=$adCompletionClaimOnlineCtaEnabled, " +
                "adCompletionInterstitialClaimOnlineCtaEnabled=$adCompletionInterstitialClaimOnlineCtaEnabled, " +
                "adCompletionAutomaticAppSheetDelaySeconds=$adCompletionAutomaticAppsheetDelay, " +
                "adCompletionCloseButtonDelaySeconds=$adCompletionCloseDelay, " +
                "adCompletionOfflineCloseButtonDelaySeconds=$adCompletionOfflineCloseDelay, " +
                "claimRewardAutomaticAppSheetDelaySeconds=$claimRewardAutomaticAppsheetDelay, " +
                "claimRewardCombineRewardsEnabled=$claimRewardCombineRewardsEnabled, " +
                "claimRewardCloseButtonEnabled=$claimRewardCloseEnabled, " +
                "claimRewardCloseButtonDelaySeconds=$claimRewardCloseDelay, " +
                "claimRewardStoringEnabled=$claimRewardStoringEnabled, " +
                "bannerAdRollerTimeoutSeconds=$bannerAdRollerTimeoutSeconds, " +
                "backendAdjustAdEventsEnabled=$backendAdjustEventsEnabled, " +
                "backendAppsflyerAdEventsEnabled=$backendAppsflyerEventsEnabled, " +
                "isEventDetailedReasonEnabled=$isEventDetailedReasonEnabled, " +
                "claimRewardAutomaticAppSheetEnabled=$claimRewardAutomaticAppsheetEnabled, " +
                "giveOfflineRewardForAppForceClose=$giveOfflineRewardForAppForceClose, " +
                "claimRewardTapAppSheetEnabled=$claimRewardTapAppsheetEnabled, " +
                "externalAnalyticsEvents=$externalAnalyticsEvents, " +
                "isExternalAnalyticsEnabled=$isExternalAnalyticsEnabled)"
    }

    /**
     * Compares by value across all fields; Kotlin == on these nullable types is null-safe, so two
     * nulls match and null never matches a value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is not open, so passing this check means other is exactly a MetaDto.
        if (other !is MetaDto) return false
        // The && chain stops at the first mismatch, and each field compared here is also folded
        // into hashCode, so equal objects always get equal hashes.
        return ttl == other.ttl &&
                createdTimestamp == other.createdTimestamp &&
                appId == other.appId &&
                appStoreId == other.appStoreId &&
                title == other.title &&
                platform == other.platform &&
                bundleId == other.bundleId &&
                publisherId == other.publisherId &&
                publisherName == other.publisherName &&
                userAgent == other.userAgent &&
                region == other.region &&
                testModeEnabled == other.testModeEnabled &&
                adAutoAppsheetEnabled == other.adAutoAppsheetEnabled &&
                fullscreenCtaEnabled == other.fullscreenCtaEnabled &&
                playbackMuteByDefaultEnabled == other.playbackMuteByDefaultEnabled &&
                playbackSkipRewardedDelay == other.playbackSkipRewardedDelay &&
                playbackSkipRewardedLoadingEnabled == other.playbackSkipRewardedLoadingEnabled &&
                playbackSkipInterstitialDelay == other.playbackSkipInterstitialDelay &&
                playbackSkipInterstitialLoadingEnabled == other.playbackSkipInterstitialLoadingEnabled &&
                playbackOnlineEnabled == other.playbackOnlineEnabled &&
                playbackOfflineEnabled == other.playbackOfflineEnabled &&
                adCompletionAutoskipInterstitialEnabled == other.adCompletionAutoskipInterstitialEnabled &&
                adCompletionClaimOnlineCtaEnabled == other.adCompletionClaimOnlineCtaEnabled &&
                adCompletionInterstitialClaimOnlineCtaEnabled == other.adCompletionInterstitialClaimOnlineCtaEnabled &&
                adCompletionAutomaticAppsheetDelay == other.adCompletionAutomaticAppsheetDelay &&
                adCompletionCloseDelay == other.adCompletionCloseDelay &&
                adCompletionOfflineCloseDelay == other.adCompletionOfflineCloseDelay &&
                claimRewardAutomaticAppsheetDelay == other.claimRewardAutomaticAppsheetDelay &&
                claimRewardCombineRewardsEnabled == other.claimRewardCombineRewardsEnabled &&
                claimRewardCloseEnabled == other.claimRewardCloseEnabled &&
                claimRewardCloseDelay == other.claimRewardCloseDelay &&
                claimRewardStoringEnabled == other.claimRewardStoringEnabled &&
                bannerAdRollerTimeoutSeconds == other.bannerAdRollerTimeoutSeconds &&
                backendAdjustEventsEnabled == other.backendAdjustEventsEnabled &&
                backendAppsflyerEventsEnabled == other.backendAppsflyerEventsEnabled &&
                isEventDetailedReasonEnabled == other.isEventDetailedReasonEnabled &&
                claimRewardAutomaticAppsheetEnabled == other.claimRewardAutomaticAppsheetEnabled &&
                giveOfflineRewardForAppForceClose == other.giveOfflineRewardForAppForceClose &&
                claimRewardTapAppsheetEnabled == other.claimRewardTapAppsheetEnabled &&
                externalAnalyticsEvents == other.externalAnalyticsEvents &&
                isExternalAnalyticsEnabled == other.isExternalAnalyticsEnabled
    }

    /**
     * Folds the fields in the same order as equals with a multiplier of 31, so the position of a
     * field changes the result; a null field contributes 0.
     */
    override fun hashCode(): Int {
        // Worked example: ttl 2 starts result at 2, and createdTimestamp 1L then gives 31 × 2 + 1
        // = 63 before the next field is folded in.
        var result = ttl?.hashCode() ?: 0
        result = 31 * result + (createdTimestamp?.hashCode() ?: 0)
        result = 31 * result + (appId?.hashCode() ?: 0)
        result = 31 * result + (appStoreId?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (platform?.hashCode() ?: 0)
        result = 31 * result + (bundleId?.hashCode() ?: 0)
        result = 31 * result + (publisherId?.hashCode() ?: 0)
        result = 31 * result + (publisherName?.hashCode() ?: 0)
        result = 31 * result + (userAgent?.hashCode() ?: 0)
        result = 31 * result + (region?.hashCode() ?: 0)
        result = 31 * result + (testModeEnabled?.hashCode() ?: 0)
        result = 31 * result + (adAutoAppsheetEnabled?.hashCode() ?: 0)
        result = 31 * result + (fullscreenCtaEnabled?.hashCode() ?: 0)
        result = 31 * result + (playbackMuteByDefaultEnabled?.hashCode() ?: 0)
        result = 31 * result + (playbackSkipRewardedDelay?.hashCode() ?: 0)
        result = 31 * result + (playbackSkipRewardedLoadingEnabled?.hashCode() ?: 0)
        result = 31 * result + (playbackSkipInterstitialDelay?.hashCode() ?: 0)
        result = 31 * result + (playbackSkipInterstitialLoadingEnabled?.hashCode() ?: 0)
        result = 31 * result + (playbackOnlineEnabled?.hashCode() ?: 0)
        result = 31 * result + (playbackOfflineEnabled?.hashCode() ?: 0)
        result = 31 * result + (adCompletionAutoskipInterstitialEnabled?.hashCode() ?: 0)
        result = 31 * result + (adCompletionClaimOnlineCtaEnabled?.hashCode() ?: 0)
        result = 31 * result + (adCompletionInterstitialClaimOnlineCtaEnabled?.hashCode() ?: 0)
        result = 31 * result + (adCompletionAutomaticAppsheetDelay?.hashCode() ?: 0)
        result = 31 * result + (adCompletionCloseDelay?.hashCode() ?: 0)
        result = 31 * result + (adCompletionOfflineCloseDelay?.hashCode() ?: 0)
        result = 31 * result + (claimRewardAutomaticAppsheetDelay?.hashCode() ?: 0)
        result = 31 * result + (claimRewardCombineRewardsEnabled?.hashCode() ?: 0)
        result = 31 * result + (claimRewardCloseEnabled?.hashCode() ?: 0)
        result = 31 * result + (claimRewardCloseDelay?.hashCode() ?: 0)
        result = 31 * result + (claimRewardStoringEnabled?.hashCode() ?: 0)
        result = 31 * result + (bannerAdRollerTimeoutSeconds?.hashCode() ?: 0)
        result = 31 * result + (backendAdjustEventsEnabled?.hashCode() ?: 0)
        result = 31 * result + (backendAppsflyerEventsEnabled?.hashCode() ?: 0)
        result = 31 * result + (isEventDetailedReasonEnabled?.hashCode() ?: 0)
        result = 31 * result + (claimRewardAutomaticAppsheetEnabled?.hashCode() ?: 0)
        result = 31 * result + (giveOfflineRewardForAppForceClose?.hashCode() ?: 0)
        result = 31 * result + (claimRewardTapAppsheetEnabled?.hashCode() ?: 0)
        // ArrayList.hashCode combines element hashes in order, matching the order-sensitive equals
        // on the list.
        result = 31 * result + (externalAnalyticsEvents?.hashCode() ?: 0)
        result = 31 * result + (isExternalAnalyticsEnabled?.hashCode() ?: 0)
        // The Int arithmetic wraps silently past Int.MAX_VALUE across the 41 fields, so the result
        // may be negative but stays the same for equal objects.
        return result
    }
}
