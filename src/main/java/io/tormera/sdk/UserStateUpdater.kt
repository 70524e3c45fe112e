/*
 * Keeps the shared analytics state and the tracker config reference in step with the game
 * manifest, seeding both from storage at construction.
 */
package io.tormera.sdk

internal class UserStateUpdater(storage: ManifestStorageHolder) : ManifestCacheUpdater {
    private val manifestState: CurrentStateHolder = CurrentStateHolder.Companion.getInstance()
    private val productState: ReferenceHolder = ReferenceHolder()
    val index: TrackerConfigSource get() = productState

    init {
        updateState(storage.getManifestStorage()?.manifest)
    }

    override fun updateState(newGameManifestValue: GameManifest?) {
        // A null manifest clears both values to null.
        manifestState.current.set(newGameManifestValue?.analytics)
        productState.reference.set(newGameManifestValue?.product?.trackerConfig)
    }

}
