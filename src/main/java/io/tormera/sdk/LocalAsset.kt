/*
 * Pairs an asset's id and source with the result of loading it.
 */
package io.tormera.sdk

internal data class LocalAsset(
    val id: String,
    val source: String,
    val state: Result<Any>
)
