/*
 * Reads an advertising id from a serialized object in the app's files directory and pulls its adid
 * field by reflection. The file name is Base64-decoded from the checker. Each attempt runs inside
 * a backoff retry. A non-null result is logged, saved to storage as an AdjustId and cached on the
 * checker.
 */
package io.tormera.sdk

import android.util.Base64
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream

internal class AdIdFetcher(private val adjustAvailabilityChecker: AdjustAvailabilityChecker) {
    suspend fun fetch() {
        val adId = RetryHelper.retryWithExponentialBackoff(
            logger = adjustAvailabilityChecker.logger,
            maxRetries = 10,
            initialDelayMillis = 100,
            maxDelayMillis = 2000
        ) {
            val fileName = try {
                String(Base64.decode(adjustAvailabilityChecker.adjustStateKeyBase64, Base64.DEFAULT), charset("UTF-8"))
            } catch (e: Exception) {
                null
            } ?: return@retryWithExponentialBackoff null
            val file = File(adjustAvailabilityChecker.context.filesDir, fileName)
            if (!file.exists()) {
                adjustAvailabilityChecker.logger.adjustIdFileNotFound()
                return@retryWithExponentialBackoff null
            }

            var fileIn: FileInputStream? = null;
            var objectIn: ObjectInputStream? = null
            try {
                fileIn = FileInputStream(file)
                objectIn = ObjectInputStream(fileIn)
                val adjustState = objectIn.readObject()
                val adidField = adjustState.javaClass.getDeclaredField("adid")
                adidField.isAccessible = true
                // The cast allows a null adid, which leaves storage and the cache untouched.
                adidField.get(adjustState) as String?
            } catch (e: Exception) {
                null
            } finally {
                // Both streams are closed separately, so the file stream is still closed when the
                // ObjectInputStream constructor throws and objectIn stays null.
                objectIn?.close()
                fileIn?.close()
            }
        }
        if (adId != null) {
            adjustAvailabilityChecker.logger.adjustIdReadSuccess("ID read successfully = $adId")

            adjustAvailabilityChecker.storage.put(StorageKeys.ADJUST_STORAGE_KEY, AdjustId(adId))

            adjustAvailabilityChecker.cachedAdjustId = adId
        }
    }
}
