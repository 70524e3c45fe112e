package io.tormera.sdk

/** An event with no ad: the purchase code's name for Analytics.logEvent (a member track, once written, wins). */
internal fun Analytics.track(analyticsEvent: AnalyticsEvent) = logEvent(analyticsEvent)
