/*
 * Stores a batch of MonetizationReward events through a suspending call and offers a flush.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface EventBatchHandler {

    Object storeEvents(List<MonetizationReward> purchaseList, Continuation<? super Unit> continuation);

    void flush();
}
