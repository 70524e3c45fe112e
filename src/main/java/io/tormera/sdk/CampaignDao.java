/*
 * Suspending storage contract for Advertising campaigns: it reads all, active or expired
 * campaigns, saves and removes lists of them, and wipes everything through ClearableDao. Results
 * arrive through the Continuation.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface CampaignDao extends ClearableDao {

    Object getActiveCampaigns(Continuation<? super List<Advertising>> continuation);

    Object getExpiredCampaigns(Continuation<? super List<Advertising>> continuation);

    Object saveCampaigns(List<Advertising> list, Continuation<? super Unit> continuation);

    Object getCampaigns(Continuation<? super List<Advertising>> continuation);

    Object removeCampaigns(List<Advertising> list, Continuation<? super Unit> continuation);
}
