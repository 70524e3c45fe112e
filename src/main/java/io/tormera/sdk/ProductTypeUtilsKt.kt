package io.tormera.sdk

/**
 * Exhaustive when: a new BillingProductType will not compile until it gets a name here.
 */
internal fun BillingProductType.toApiName(): String {
    return when (this) {
        BillingProductType.InApp -> "inapp"
        BillingProductType.Subscription -> "subs"
    }
}
