/*
 * Suspending callable that syncs products via the repository for its fixed networkType.
 */
package io.tormera.sdk

internal class PurchaseSyncLambda(
    private val repository: ProductSyncManager,
    private val networkType: NetworkType,
) {
    suspend operator fun invoke() {
        repository.syncProducts(networkType)
    }
}
