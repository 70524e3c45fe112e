/*
 * Calling the job runs one synchronize pass on the controller for its fixed network type.
 */
package io.tormera.sdk

internal class PrefetchJob(
    private val controller: BackgroundSyncController,
    private val networkType: NetworkType
) {
    suspend operator fun invoke() {
        controller.synchronize(networkType)
    }
}
