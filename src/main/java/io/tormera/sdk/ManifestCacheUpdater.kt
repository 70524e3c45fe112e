package io.tormera.sdk

/** Told of each new (or no) stored manifest, so the values read from it follow. */
internal interface ManifestCacheUpdater {
    fun updateState(newGameManifestValue: GameManifest?)
}
