package io.tormera.sdk

import java.net.URI

fun isHostMatching(url: String, hostNamePart: String): Boolean {
    // Only the text before the first '?' is parsed, so the query string never reaches URI.create.
    val hostChunks: List<String> = url.split("?")
    // A URL that URI rejects, or one without a host, matches nothing.
    val host = try { URI.create(hostChunks.firstOrNull() ?: url).host } catch (e: IllegalArgumentException) { null }
    // Substring match on the host, so "ads" also matches "myads.net".
    return host?.contains(hostNamePart) ?: false
}
