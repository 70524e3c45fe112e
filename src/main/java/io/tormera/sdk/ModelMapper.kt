package io.tormera.sdk

/**
 * Each target field takes the source property beside it; no value is converted.
 */
internal fun InAppPurchaseProduct.mapToModel(): InAppProduct = InAppProduct(
    id = key,
    name = description,
    price = buyForName,
    description = loaded.description,
    priceMicros = validUntil,
    currencyCode = localeTag,
    offerToken = offerToken,
    type = productType,
)

/** The claim screen's name for the same mapping. */
internal fun InAppPurchaseProduct.toInAppProduct(): InAppProduct = mapToModel()

/** The claim screen's name for an ad's purchase as a product. */
internal typealias RewardProduct = AdWrapper
