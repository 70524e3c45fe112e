/*
 * Reports whether a particular class can be loaded at runtime. It decodes a Base64-encoded class
 * name and tries Class.forName on it. It also holds an id read from storage.
 */
package io.tormera.sdk

import android.content.Context
import android.util.Base64
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineDispatcher

internal class AdjustAvailabilityChecker(
    internal val context: Context,
    internal val storage: KeyValueStore,
    internal val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) {
    private val encodedClassName: String = "Y29tLmFkanVzdC5zZGsuQWRqdXN0"
    internal val adjustStateKeyBase64: String = "QWRqdXN0SW9BY3Rpdml0eVN0YXRl"

    /**
     * Set once from storage when the checker is constructed, and null when nothing is stored under
     * that key.
     */
    internal var cachedAdjustId: String? =
        storage.getValue<AdjustId?>(StorageKeys.ADJUST_STORAGE_KEY)?.id

    fun isClassPresent(): Boolean {
        val className =
            try {
                // A decoding failure gives null, so isClassPresent returns false without trying to
                // load any class.
                String(Base64.decode(encodedClassName, Base64.DEFAULT), Charset.forName("UTF-8"))
            } catch (_: Exception) {
                null
            }

        var present = false
        if (className != null) {
            try {
                // Only ClassNotFoundException is caught here; any other error thrown while loading
                // reaches the caller.
                Class.forName(className)
                present = true
            } catch (_: ClassNotFoundException) {
                // Class is not on the classpath
            }
        }

        return present
    }
}
