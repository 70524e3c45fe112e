/*
 * Describes an HTTP request and turns it into an HttpRequest: parameters are merged into the URL's
 * query, then a null body yields a GetRequest and any other body a PostRequest carrying the body
 * serialized to JSON by SdkCore.gson. The secondary constructor sets no body, so specs built
 * through it always become GETs.
 */
package io.tormera.sdk

import android.net.Uri
import java.net.MalformedURLException
import java.net.URL

internal class RequestSpec(
    val url: String,
    val parameters: Map<String, String>,
    val headers: Map<String, String>,
    val body: Any?
) {
    constructor(
        url: String,
        parameters: Map<String, String> = emptyMap(),
        headers: Map<String, String> = emptyMap()
    ) : this(url, parameters, headers, null)

    internal fun toNetworkRequest(): HttpRequest = try {
        val urlWithParameters = if (parameters.isEmpty()) url else appendParameters()
        val url = URL(urlWithParameters)
        if (body == null) {
            HttpRequest.GetRequest(url, headers)
        } else {
            val bodyJson = SdkCore.gson.toJson(body)
            HttpRequest.PostRequest(url, headers, bodyJson)
        }
    } catch (e: java.lang.UnsupportedOperationException) {
        // Uri.getQueryParameterNames throws UnsupportedOperationException for non-hierarchical
        // URIs, so that case surfaces as a malformed URL.
        throw MalformedURLException("Unsupported: ${e.message}")
    }

    /**
     * For base path?a=1&b=2 and parameters {b=9}, base values that are not overridden come first,
     * then the given ones: path?a=1&b=9. A repeated base key keeps only its first value.
     */
    fun appendParameters(): String {
        val baseUri = Uri.parse(url)
        val newUri = baseUri.buildUpon().clearQuery()

        // Query parameters of the base URL that are not overridden by the given parameters
        val existingParameters = baseUri.queryParameterNames
            ?.filterNot { parameters.containsKey(it) }
            ?.associateWith { baseUri.getQueryParameter(it) }

        ((existingParameters ?: emptyMap()) + parameters)
            .forEach { (key, value) -> newUri.appendQueryParameter(key, value) }

        return newUri.build().toString()
    }

}
