package com.lanrinex.mobile.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Interstitial and rewarded ads through PbUnityPlugin; the player taps the ad and its close square. */
@RunWith(RobolectricTestRunner.class)
public class PbUnityFullscreenTest {

    @Test
    public void interstitialFetchesShowsAndCloses() throws Exception {
        UnityGame game = UnityGame.start();
        PbUnityPlugin.createInterstitial("inter-1");
        PbUnityPlugin.fetchInterstitialDemand();
        game.await("OnRequestSuccessEvent", "inter-1");
        assertFalse(PbUnityPlugin.isInterstitialReady());
        PbUnityPlugin.fetchInterstitialAd();
        game.await("OnInterstitialLoadedEvent", "inter-1");
        assertTrue(PbUnityPlugin.isInterstitialReady());

        PbUnityPlugin.showInterstitial();
        assertEquals(1.0, game.await("OnInterstitialDisplayedEvent", "inter-1").getDouble("price"), 0);
        View ad = tapAdThenClose(game);
        game.await("OnInterstitialClickedEvent", "inter-1");
        game.await("OnInterstitialClosedEvent", "inter-1");
        assertNull(ad.getParent());
        assertFalse(PbUnityPlugin.isInterstitialReady());
    }

    @Test
    public void interstitialFailures() throws Exception {
        UnityGame game = UnityGame.start();
        PbUnityPlugin.createInterstitial("inter-2");
        PbUnityPlugin.setInterstitialImpExtraParameter("bidfloor", 2.0);
        PbUnityPlugin.fetchInterstitialDemand();
        assertEquals("Winner bid not found", game.await("OnRequestFailedEvent", "inter-2").getString("errMsg"));
        PbUnityPlugin.fetchInterstitialAd();
        game.await("OnInterstitialLoadFailedEvent", "inter-2");

        // The failed auction was answered, so the next one runs; the floor was for one request.
        PbUnityPlugin.fetchInterstitialDemand();
        game.await("OnRequestSuccessEvent", "inter-2");
        PbUnityPlugin.fetchInterstitialAd();
        game.await("OnInterstitialLoadedEvent", "inter-2");
        game.activity.finish();
        PbUnityPlugin.showInterstitial();
        assertTrue(game.await("OnInterstitialDisplayFailedEvent", "inter-2").has("errMsg"));
    }

    @Test
    public void rewardedFetchesShowsRewardsAndCloses() throws Exception {
        UnityGame game = UnityGame.start();
        PbUnityPlugin.createRewardedAd("reward-1");
        PbUnityPlugin.fetchRewardedDemand();
        game.await("OnRequestSuccessEvent", "reward-1");
        PbUnityPlugin.fetchRewardedAd();
        game.await("OnRewardedAdLoadedEvent", "reward-1");
        assertTrue(PbUnityPlugin.isRewardedAdReady());

        PbUnityPlugin.showRewardedAd();
        game.await("OnRewardedAdDisplayedEvent", "reward-1");
        tapAdThenClose(game);
        game.await("OnRewardedAdClickedEvent", "reward-1");
        JSONObject reward = game.await("OnRewardedAdReceivedRewardEvent", "reward-1");
        assertEquals("reward", reward.getString("RewardedType"));
        assertEquals(1, reward.getInt("RewardedAmount"));
        game.await("OnRewardedAdClosedEvent", "reward-1");
        assertFalse(PbUnityPlugin.isRewardedAdReady());
    }

    @Test
    public void rewardedFailuresAndTheDeprecatedLoad() throws Exception {
        UnityGame game = UnityGame.start();
        PbUnityPlugin.createRewardedAd("reward-2");
        PbUnityPlugin.setRewardedAdImpExtraParameter("bidfloor", 2.0);
        PbUnityPlugin.loadRewardedAd();
        game.await("OnRequestFailedEvent", "reward-2");
        game.assertNone("OnRewardedAdLoadFailedEvent", "reward-2");
        PbUnityPlugin.fetchRewardedAd();
        game.await("OnRewardedAdLoadFailedEvent", "reward-2");

        // Demand, then the ad, in one call.
        PbUnityPlugin.loadRewardedAd();
        game.await("OnRequestSuccessEvent", "reward-2");
        game.await("OnRewardedAdLoadedEvent", "reward-2");
        game.activity.finish();
        PbUnityPlugin.showRewardedAd();
        game.await("OnRewardedAdDisplayFailedEvent", "reward-2");
    }

    private static View tapAdThenClose(UnityGame game) {
        View ad = game.lastContent();
        ad.performClick();
        ((ViewGroup) ad).getChildAt(0).performClick();
        return ad;
    }
}
