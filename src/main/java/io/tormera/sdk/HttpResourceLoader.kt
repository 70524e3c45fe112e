package io.tormera.sdk

import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * The SDK's HTTP client over OkHttp. A 2xx answer gives its body; any other status becomes
 * SdkException.CodeException(status) (409 is read upstream as an API key mismatch); a failure on
 * the way (no answer, offline, unreadable body) becomes SdkException.SimpleException.
 */
internal class HttpResourceLoader(
    private val networkMonitor: NetworkConnectivityMonitor,
    private val logger: Logger,
    private val client: OkHttpClient,
) : ResourceLoader {
    override suspend fun openStream(httpRequest: HttpRequest): InputStream =
        withContext(Dispatchers.IO) { execute(httpRequest).body!!.byteStream() }

    override suspend fun readText(httpRequest: HttpRequest): String =
        withContext(Dispatchers.IO) {
            val response = execute(httpRequest)
            try {
                response.body!!.string()
            } catch (e: IOException) {
                throw SdkException.SimpleException(e.message ?: e.toString())
            }
        }

    private fun execute(httpRequest: HttpRequest): Response {
        val url = BackendUrl.rewrite(httpRequest.url.toString())
        val builder = Request.Builder().url(url)
        httpRequest.headers.forEach { (name, value) -> builder.header(name, value) }
        if (httpRequest is HttpRequest.PostRequest) {
            builder.post(httpRequest.bodyJson.toRequestBody("application/json".toMediaType()))
        }
        logger.d("${builder.build().method} $url")
        val response = try {
            client.newCall(builder.build()).execute()
        } catch (e: IOException) {
            logger.d("request failed - ${e.message}")
            throw SdkException.SimpleException(e.message ?: e.toString())
        }
        if (!response.isSuccessful) {
            response.close()
            throw SdkException.CodeException(response.code)
        }
        return response
    }
}

/** Fails a request at once, before any connection attempt, while the monitor sees no network. */
internal class ConnectivityInterceptor(private val networkMonitor: NetworkConnectivityMonitor) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (networkMonitor.detectConnectionType() == null) {
            throw IOException("No network connection")
        }
        return chain.proceed(chain.request())
    }
}

/**
 * The backend's fixed hosts (names under .example) go to the base URL named by the system property
 * `tormera.backend.url` when it is set (a local stand-in); every other URL is left alone.
 */
internal object BackendUrl {
    const val PROPERTY = "tormera.backend.url"

    fun rewrite(url: String): String {
        val base = System.getProperty(PROPERTY)?.trimEnd('/') ?: return url
        val match = Regex("^https?://[^/?#]+\\.example(:\\d+)?").find(url) ?: return url
        return base + url.substring(match.range.last + 1)
    }
}
