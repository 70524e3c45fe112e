/*
 * Produces a flat string-to-string map where every value is stringified, and absent manifest
 * fields become empty strings rather than being dropped. Later putAll calls overwrite earlier keys
 * with the same name, so the order of the blocks decides which value wins.
 */
package io.tormera.sdk

import android.content.Context

/**
 * Builds the parameter map attached to an outgoing analytics event: session and manifest values,
 * device values, SDK version and privacy settings, then the optional ad, click and battery values.
 */
internal class EventParamsBuilder(
    private val idProvider: SdkComponents,
    private val networkMonitor: NetworkConnectivityMonitor,
    private val batteryMonitor: BatteryMonitor,
    private val metaCache: ConfigSource,
) {
    val advertisingInfo: SdkComponents get() = idProvider
    /**
     * Each call rereads the cached config and the network state, so the map reflects the moment it
     * is built.
     */
    fun buildEventParams(
        context: Context,
        adType: AdFormat?,
        ad: Ad?,
        eventObjectId: String?,
        localSource: ConnectionStatus?,
        clickSource: ClickSource?,
        timestamp: String,
    ): Map<String, String> {
        val manifest = metaCache.getConfig()
        val isTestMode = manifest?.testModeEnabled ?: false
        // An explicit status from the caller wins. Otherwise it is derived from the current
        // network state, so null plus a connected network gives "online".
        val source = localSource ?: if (networkMonitor.getNetworkState().connected) ConnectionStatus.ONLINE else ConnectionStatus.OFFLINE

        val params = mutableMapOf(
            "timestamp" to timestamp,
            "has_connection" to networkMonitor.getNetworkState().connected.toString(),
            "source" to source.name.lowercase(),
            "is_test_mode" to isTestMode.toString(),
            "country" to (manifest?.region ?: ""),
            "app_id" to (manifest?.appId ?: ""),
            "bundle_id" to (manifest?.bundleId ?: ""),
            "app_name" to (manifest?.title ?: ""),
            "user_agent" to (manifest?.userAgent ?: ""),
            "publisher_id" to (manifest?.publisherId ?: ""),
            "manifest_timestamp" to (manifest?.createdTimestamp?.toString() ?: "")
        )

        // Device values are merged after the base keys, so a device key with the same name
        // replaces the base value.
        params.putAll(ParamsCollector.collector.collectDeviceInfo(context))
        params.putAll(
            mapOf(
                "sdk_version" to "4.0.1"
            )
        )

        val privacyParams = mutableMapOf(
            "consent_do_not_sell" to ServiceLocator.settings.privacy.doNotSell.toString(),
            "consent_has_user_consent" to ServiceLocator.settings.privacy.hasUserConsent.toString(),
        )

        val clientUserId = ServiceLocator.settings.sdk.userIdentifier
        // A null or empty identifier leaves the key out entirely instead of sending an empty
        // value.
        if (clientUserId != null && clientUserId.isNotEmpty()) {
            privacyParams["client_user_id"] = clientUserId
        }

        params.putAll(privacyParams)

        // The ad, type, object id and click source keys appear only when their argument is
        // non-null, and enum names are lowercased.
        ad?.let {
            params.putAll(
                mapOf(
                    "ad_id" to ad.id,
                    "ad_format" to (ad.type?.label ?: ""),
                    "campaign_id" to (ad.campaignId ?: "")
                )
            )
        }

        adType?.let {
            params["ad_type"] = adType.name.lowercase()
        }

        eventObjectId?.let {
            params["event_object_id"] = it
        }

        clickSource?.let {
            params["ui_click_source"] = it.name.lowercase()
        }

        // Battery keys are added only after the monitor has recorded a state.
        batteryMonitor.lastState?.let { battery ->
            params["battery_percentage"] = battery.percentage.toString()
            params["battery_charging"] = battery.isCharging.toString()
        }

        return params
    }
}
