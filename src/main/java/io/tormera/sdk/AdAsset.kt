/*
 * Describes one ad asset: its id, source url and outdated flag.
 */
package io.tormera.sdk

data class AdAsset(
    val id: String,
    val isOutdated: Boolean,
    val url: String
)
