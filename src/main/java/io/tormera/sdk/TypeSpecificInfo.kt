/*
 * Pairs a product type with an optional offer token and price details.
 */
package io.tormera.sdk

internal data class TypeSpecificInfo(
    val type: ProductType,
    val offerToken: String?,
    val priceCurrencyCode: String?,
    val priceAmountMicros: Long?,
    val formattedPrice: String?,
)
