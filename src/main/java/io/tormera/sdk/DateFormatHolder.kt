package io.tormera.sdk

import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** The shared, thread-safe ISO 8601 formatter of event times: UTC, second precision, a literal Z. */
internal object DateFormatHolder {
    val iso8601DateTimeFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC)
    val isoDateTimeFormatter: DateTimeFormatter get() = iso8601DateTimeFormatter
}
