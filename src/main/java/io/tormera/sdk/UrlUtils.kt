package io.tormera.sdk

import java.net.URI

fun isHostMatching(url: String, hostNamePart: String): Boolean {
    // Only the text before the first '?' is parsed, so the query string never reaches URI.create.
    val hostChunks: List<String> = url.split("?")
    val host = URI.create(hostChunks.firstOrNull() ?: url).host
    // Substring match on the host, so "ads" also matches "myads.net".
    return host.contains(hostNamePart)
}
