/*
 * Formats a Date as an ISO 8601 UTC timestamp, using the java.time formatter on API 26 and above
 * and a UTC SimpleDateFormat below that.
 */
package io.tormera.sdk

import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal fun Date.toIso8601String(): String =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        DateFormatHolder.iso8601DateTimeFormatter.format(toInstant())
    } else {
        val iso8601DateTime = SimpleDateFormat(DATE_TIME_PATTERN, Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        iso8601DateTime.format(this)
    }

/**
 * The Z is a literal, so it is correct only with the UTC zone set above.
 */
private const val DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'"
