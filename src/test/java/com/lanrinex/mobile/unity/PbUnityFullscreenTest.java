/*
 * Drives interstitial and rewarded ads as the Unity game would, through PbUnityPlugin's static
 * calls, and checks the events sent back to the game. A UnityGame collects those events: each
 * await names the event and ad unit expected and returns its JSON payload, and assertNone is used
 * where an event must not come. The calls run in a set order: create the ad for a unit, fetch
 * demand (the auction), fetch the ad, then show. The last two tests use the managers directly,
 * with PbUnityPlugin's ad manager as their listener.
 */
package com.lanrinex.mobile.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.lanrinex.mobile.KnxInterstitialManager;
import com.lanrinex.mobile.KnxRewardedAdManager;
import com.lanrinex.mobile.data.AdInfo;
import com.lanrinex.mobile.listeners.AdListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.api.exceptions.AdException;
import org.robolectric.RobolectricTestRunner;

/** Interstitial and rewarded ads through PbUnityPlugin and their managers; the player taps the ad and its close square. */
@RunWith(RobolectricTestRunner.class)
public class PbUnityFullscreenTest {

    @Test
    public void interstitialFetchesShowsAndCloses() throws Exception {
        UnityGame game = UnityGame.start();
        PbUnityPlugin.createInterstitial("inter-1");
        PbUnityPlugin.fetchInterstitialDemand();
        game.await("OnRequestSuccessEvent", "inter-1");
        // Winning demand alone does not make the interstitial ready; fetchInterstitialAd must load
        // the ad first.
        assertFalse(PbUnityPlugin.isInterstitialReady());
        PbUnityPlugin.fetchInterstitialAd();
        game.await("OnInterstitialLoadedEvent", "inter-1");
        assertTrue(PbUnityPlugin.isInterstitialReady());

        PbUnityPlugin.showInterstitial();
        // The display event carries the winning bid's price, 1.0 here.
        assertEquals(1.0, game.await("OnInterstitialDisplayedEvent", "inter-1").getDouble("price"), 0);
        // Clicking the ad and then its close square produces the clicked event and then the closed
        // event.
        View ad = tapAdThenClose(game);
        game.await("OnInterstitialClickedEvent", "inter-1");
        game.await("OnInterstitialClosedEvent", "inter-1");
        // Closing removes the ad's view, and the shown ad is used up.
        assertNull(ad.getParent());
        assertFalse(PbUnityPlugin.isInterstitialReady());
    }

    @Test
    public void interstitialFailures() throws Exception {
        UnityGame game = UnityGame.start();
        PbUnityPlugin.createInterstitial("inter-2");
        // A floor of 2.0 is above the 1.0 price of the bid in the first test, so the auction has
        // no winner.
        PbUnityPlugin.setInterstitialImpExtraParameter("bidfloor", 2.0);
        PbUnityPlugin.fetchInterstitialDemand();
        assertEquals("Winner bid not found", game.await("OnRequestFailedEvent", "inter-2").getString("errMsg"));
        PbUnityPlugin.fetchInterstitialAd();
        // After a failed auction, the ad load fails too.
        game.await("OnInterstitialLoadFailedEvent", "inter-2");

        // The failed auction was answered, so the next one runs; the floor was for one request.
        PbUnityPlugin.fetchInterstitialDemand();
        game.await("OnRequestSuccessEvent", "inter-2");
        PbUnityPlugin.fetchInterstitialAd();
        game.await("OnInterstitialLoadedEvent", "inter-2");
        // With the activity finished, the show fails, and the event carries an errMsg.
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
        // The reward arrives after the click and before the close, with type "reward" and amount
        // 1.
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
        // loadRewardedAd loads the ad only after a successful auction, so the failed auction here
        // sends no load-failed event.
        PbUnityPlugin.loadRewardedAd();
        game.await("OnRequestFailedEvent", "reward-2");
        game.assertNone("OnRewardedAdLoadFailedEvent", "reward-2");
        // An explicit fetch after the failed auction reports the load failure.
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

    @Test
    public void aShowWithNoLoadedAdFailsAndTheManagerStaysUsable() throws Exception {
        UnityGame game = UnityGame.start();
        // The manager is built outside PbUnityPlugin's create calls; setting the plugin's ad
        // manager as both listeners still routes its events to the game.
        KnxRewardedAdManager rewarded = new KnxRewardedAdManager(game.activity, "reward-3");
        rewarded.setAdRequestListener(PbUnityPlugin.getAdManager());
        rewarded.setAdListener(PbUnityPlugin.getAdManager());
        // Showing before any fetch gives a display-failed event, and a later fetchDemand still
        // runs an auction.
        rewarded.showAd();
        game.await("OnRewardedAdDisplayFailedEvent", "reward-3");
        rewarded.fetchDemand();
        game.await("OnRequestSuccessEvent", "reward-3");
    }

    @Test
    public void aListenerMayFetchAgainFromItsLoadFailure() throws Exception {
        UnityGame game = UnityGame.start();
        KnxInterstitialManager interstitial = new KnxInterstitialManager(game.activity, "inter-3");
        interstitial.setAdRequestListener(PbUnityPlugin.getAdManager());
        List<AdException> failures = new ArrayList<>();
        // The ad listener is local, so ad events are not sent to the game; only the request
        // events, through the plugin's manager, reach it.
        interstitial.setAdListener(new AdListener() {
            @Override public void onAdFailed(AdInfo adInfo, AdException e) {
                failures.add(e);
                // The count guard lets only the first failure fetch again, so a repeated failure
                // cannot keep re-fetching.
                if (failures.size() == 1) interstitial.fetchDemand();
            }
            @Override public void onAdLoaded(AdInfo adInfo) {}
            @Override public void onAdDisplayed(AdInfo adInfo) {}
            @Override public void onAdDisplayFailed(AdInfo adInfo, AdException e) {}
            @Override public void onAdClicked(AdInfo adInfo) {}
            @Override public void onAdClosed(AdInfo adInfo) {}
        });
        // The floor makes the first auction fail; the retry no longer carries it.
        interstitial.setImpExtraParameter("bidfloor", 2.0);
        interstitial.fetchDemand();
        game.await("OnRequestFailedEvent", "inter-3");
        // Loading after the failed auction calls onAdFailed, which starts the retry.
        interstitial.fetchAd();
        // The retry from inside onAdFailed runs a new auction, not a second failure.
        game.await("OnRequestSuccessEvent", "inter-3");
        assertEquals(1, failures.size());
    }

    private static View tapAdThenClose(UnityGame game) {
        // The ad's root view is clicked first, then its first child, the close square.
        View ad = game.lastContent();
        ad.performClick();
        ((ViewGroup) ad).getChildAt(0).performClick();
        return ad;
    }
}
