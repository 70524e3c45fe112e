/*
 * Maps a Purchase to its first product id, for use as a joinToString transform.
 */
package io.tormera.sdk

import com.android.billingclient.api.Purchase

internal object FirstProductIdMapper : Function1<Purchase, CharSequence> {
    override fun invoke(it: Purchase): CharSequence = it.products.first()
}
