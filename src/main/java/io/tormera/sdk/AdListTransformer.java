/*
 * Declares a suspend call that maps a list of typed ids, for a given billing product type, to a
 * new list.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface AdListTransformer {
    Object transform(BillingProductType billingProductType, List<? extends TypedId> list, Continuation<? super List<? extends TypedId>> continuation);
}
