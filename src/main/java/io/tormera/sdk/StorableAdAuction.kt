/*
 * Value type for a CPI bid, an integer CPM bid and a platform.
 */
package io.tormera.sdk

internal data class StorableAdAuction(
    val bidCpi: Double,
    val bidCpm: Int,
    val platform: String
)
