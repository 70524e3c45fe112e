/*
 * Finds an AppsFlyer ID and caches it. On construction it reads the cached value from the
 * key-value store. If none is cached and the SDK class is present, it reads the value from the
 * host app's shared preferences on a coroutine, retrying until the value appears. It then stores
 * the result for later constructions. Because that lookup is asynchronous, appsFlyerId can still
 * be null just after construction.
 */
package io.tormera.sdk

import android.content.Context
import android.util.Base64
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AppsFlyerIdProvider(
    internal val context: Context,
    private val storage: KeyValueStore,
    private val logger: Logger,
    private val mainDispatcher: CoroutineDispatcher,
) {

    /**
     * Base64 text that is decoded at runtime and used as the shared preferences file name.
     */
    private val idKeyEncoded = "YXBwc2ZseWVyLWRhdGE="

    /**
     * Base64 text that is decoded at runtime and used as the key read inside that preferences
     * file.
     */
    private val fieldKeyEncoded = "QUZfSU5TVEFMTEFUSU9O"

    private val classNameEncoded = "Y29tLmFwcHNmbHllci5BcHBzRmx5ZXJMaWI="

    /**
     * Only this class assigns the ID, either from the cache or from the background lookup.
     */
    var appsFlyerId: String? = null
        private set

    init {
        // A cached value wins, so the preferences are read at most until one ID has been
        // persisted.
        val cached = storage.getValue<AppsFlyerId?>(StorageKey.APPSFLYER_STORAGE_KEY)
        if (cached != null) {
            logger.d("Cached ID = ${cached.id}")
            appsFlyerId = cached.id
        } else {
            loadId()
        }
    }

    private fun loadId() {
        logger.d("loadId()")
        if (!isSdkPresent()) {
            logger.d("loadId() - SDK not present")
            return
        }
        // The coroutine is launched and not awaited, so init returns before the ID is known.
        CoroutineScope(mainDispatcher).launch {
            val retryHelper = RetryHelper
            val idKey = retryHelper.decodeBase64(idKeyEncoded)
            // The field key is decoded only when the file name decoded successfully; if either
            // decode fails, the ID stays null.
            val fieldKey = if (idKey != null) retryHelper.decodeBase64(fieldKeyEncoded) else null
            val id = if (idKey != null && fieldKey != null) {
                // The read returns null until the preferences hold the value. It gets up to 10
                // retries, with delays starting at 100 ms and capped at 1000 ms.
                retryHelper.retryWithExponentialBackoff(
                    logger,
                    maxRetries = 10,
                    initialDelayMillis = 100L,
                    maxDelayMillis = 1000L,
                ) {
                    context.getSharedPreferences(idKey, Context.MODE_PRIVATE).getString(fieldKey, null)
                }
            } else {
                null
            }
            if (id != null) {
                logger.d("Read ID = $id")
                appsFlyerId = id
                // Persisting the ID lets the next instance take the cached branch in init.
                storage.setValue(StorageKey.APPSFLYER_STORAGE_KEY, AppsFlyerId(id))
            }
        }
    }

    /**
     * Returns false when the class name cannot be decoded or the class cannot be loaded.
     */
    private fun isSdkPresent(): Boolean {
        return try {
            val className = try {
                String(Base64.decode(classNameEncoded, Base64.DEFAULT), Charset.forName("UTF-8"))
            } catch (e: Exception) {
                null
            }
            if (className != null) {
                Class.forName(className)
                return true
            }
            false
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
