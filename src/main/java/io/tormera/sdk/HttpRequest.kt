/*
 * Describes an outgoing HTTP request as a URL plus headers, either a GET or a POST with a JSON
 * string body.
 */
package io.tormera.sdk

import java.net.URL

internal sealed class HttpRequest(
    val url: URL, val headers: Map<String, String>
) {
    class GetRequest(url: URL, headers: Map<String, String>) :
        HttpRequest(url, headers)

    class PostRequest(
        url: URL,
        headers: Map<String, String>,
        val bodyJson: String,
    ) : HttpRequest(url, headers)
}
