package io.tormera.sdk

/**
 * Each target field takes the source property beside it; no value is converted.
 */
internal fun InAppPurchaseProduct.mapToModel(): InAppProduct = InAppProduct(
    priceWithCurrency = name,
    productId = formattedPrice,
    price = buyForName,
    currency = description,
    amount = validUntil,
    offerToken = offerToken,
    created = localeTag,
    productName = productType,
)
