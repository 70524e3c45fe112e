/*
 * Builds and sends the manifest request. It counts pending impression events and merges app,
 * cookie, media-format, device, SDK-version and privacy parameters into one parameter map, sent
 * with the API key as a header. The response text is parsed with Gson into a ManifestDTO. SDK
 * errors are logged and rethrown, while malformed JSON becomes a data-serialization failure.
 */
package io.tormera.sdk

import android.content.Context
import com.google.gson.JsonSyntaxException

internal class ManifestFetcher(
    private val apiKey: String,
    private val idProvider: SdkComponents,
    private val repository: AdRepository,
    private val httpClient: ResourceLoader,
    private val logger: Logger
) {

    // Provides the supported media formats
    private val formatProvider = FormatProvider()

    suspend fun fetchManifest(context: Context): ManifestDTO {
        val adService = repository.adService()
        val pendingEventDtos = adService.getPendingItems()
        // Only pending events of type IMPRESSION count; with no pending items the parameter is
        // "0".
        val impressionsCount = pendingEventDtos.count { it.eventType == AdEventType.IMPRESSION }

        // Derive supported formats from FormatProvider
        val videoFormats = formatProvider.formatsFor(FormatProvider.Format.VIDEO)
        val audioFormats = formatProvider.formatsFor(FormatProvider.Format.AUDIO)

        val baseParams = mapOf(
            "bundle_id" to context.packageName,
            "cookie_id" to idProvider.cookie.id,
            "impressions_count" to "$impressionsCount",
            "video_formats" to videoFormats.joinToString(","),
            "audio_formats" to audioFormats.joinToString(","),
        )

        val headers = mapOf("apiKey" to apiKey)
        // Map addition lets later maps win, so device info overrides base keys of the same name
        // and the fixed sdk_version overrides both.
        val collectedParams = baseParams +
                DeviceInfo.collector.collectDeviceInfo(context) +
                mapOf("sdk_version" to "4.0.1")

        // Collect consent and privacy parameters
        val consentParams = mutableMapOf(
            "consent_do_not_sell" to ServiceLocator.settings.privacy.doNotSell.toString(),
            "consent_has_user_consent" to ServiceLocator.settings.privacy.hasUserConsent.toString()
        )

        // Add optional user identifier if configured
        ServiceLocator.settings.sdk.userIdentifier?.takeIf { it.isNotEmpty() }?.let {
            consentParams["client_user_id"] = it
        }

        // Privacy keys are added last, so they replace any same-named key collected earlier.
        val finalParams = collectedParams + consentParams

        val request = RequestSpec(
            "https://api.prod.adserver.example/api/v1/manifest/",
            finalParams,
            headers,
            null,
        ).toNetworkRequest()

        return try {
            val manifestJson = httpClient.readText(request)

            parseManifest(manifestJson)
        } catch (e: SdkException) {
            logger.logError(logTag, "Failed to fetch manifest", e)
            throw e
        } catch (e: JsonSyntaxException) {
            logger.logError(logTag, "Failed to fetch manifest", e)
            throw SdkException.ReasonException(FailureReason.DATA_SERIALIZATION_FAILED, e.message)
        }
    }

    fun parseManifest(manifestJson: String): ManifestDTO {
        return ComponentProvider.gson.fromJson(manifestJson, ManifestDTO::class.java)
    }
}
