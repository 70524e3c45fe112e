/*
 * Maps each billing product kind to its store type string and lowercase name.
 */
package io.tormera.sdk

enum class BillingProductType(val productType: String) {
    CONSUMABLE("inapp"),
    AUTO_RENEWABLE("subs"),
    ;

    val typeName: String = name.lowercase()

    companion object BillingProductTypeCompanion
}
