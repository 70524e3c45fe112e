/*
 * Allows isAdjust URLs only while backendAdjustEventsEnabled is off or there is no config.
 */
package io.tormera.sdk

internal class TrackerUrlFilter(
    private val configProvider: MetaConfigReader
) : AllowList {
    override fun isAllowed(trackerUrl: String): Boolean =
        !(configProvider.metaConfig?.backendAdjustEventsEnabled ?: false) && trackerUrl.isAdjust()
}
