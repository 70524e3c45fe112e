/*
 * Carries a single asset path string as an immutable data value.
 */
package io.tormera.sdk

data class AssetInfo(
    val assetPath: String
)
