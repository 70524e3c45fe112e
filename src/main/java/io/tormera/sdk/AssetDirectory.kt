package io.tormera.sdk

/**
 * The folder the stored assets' relative paths start from (FileSystem.rootPath): AdSelector plays
 * an ad from baseUrl + "/" + its asset path.
 */
class AssetDirectory(val baseUrl: String)
