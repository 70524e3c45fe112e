/*
 * Suspending step that takes a list of campaigns and returns a filtered list through the
 * Continuation.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface CampaignFilter {

    Object filterCampaigns(List<Advertising> list, Continuation<? super List<Advertising>> continuation);
}
