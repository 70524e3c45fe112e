/*
 * Adds alias properties and functions on SessionHost that each return one of its existing members
 * unchanged (adUnit, settings, campaignDao or session), so callers can use their own names for the
 * same object.
 */
package io.tormera.sdk

// The callers' other names for SessionHost's four stores (ComponentHub holds them): analytics,
// reward store, campaign store, tracker-event store.

internal val SessionHost.analytics: Analytics get() = adUnit
internal fun SessionHost.analytics(): Analytics = adUnit
/**
 * JvmName avoids a JVM signature clash with the analytics property's getter, which also compiles
 * to getAnalytics.
 */
@JvmName("analyticsOf")
internal fun SessionHost.getAnalytics(): Analytics = adUnit
internal val SessionHost.adController: Analytics get() = adUnit
internal val SessionHost.eventReporter: Analytics get() = adUnit
internal fun SessionHost.eventReporter(): Analytics = adUnit

internal fun SessionHost.localStore(): EventDao = settings
internal fun SessionHost.getEventDao(): EventDao = settings

internal val SessionHost.adStorage: CampaignDao get() = campaignDao
internal fun SessionHost.adStore(): CampaignDao = campaignDao

internal val SessionHost.adService: AdService get() = session
internal fun SessionHost.adService(): AdService = session
internal fun SessionHost.configStore(): AdService = session
internal fun SessionHost.getAnalyticsLogger(): Analytics = adUnit
