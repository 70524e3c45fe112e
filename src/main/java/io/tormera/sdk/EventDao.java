/*
 * Suspending storage contract for MonetizationReward events: it saves or removes one event,
 * removes a list of them, reads all events, or reads them with an inCache flag. Everything can
 * also be wiped through ClearableDao.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface EventDao extends ClearableDao {

    Object saveEvent(MonetizationReward reward, Continuation<? super Unit> continuation);

    Object getEvents(boolean inCache, Continuation<? super List<MonetizationReward>> continuation);

    Object getAllEvents(Continuation<? super List<MonetizationReward>> continuation);

    Object removeEvent(MonetizationReward reward, Continuation<? super Unit> continuation);

    Object removeEvents(List<MonetizationReward> list, Continuation<? super Unit> continuation);
}
