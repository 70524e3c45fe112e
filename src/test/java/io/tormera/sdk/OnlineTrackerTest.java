/*
 * Tests AppStoreMonetizationHandler with each collaborator replaced by a java.lang.reflect.Proxy
 * that records its calls. The analytics proxy logs the event name, payload and fourth argument;
 * the session proxy logs its first and fourth arguments; the DAO proxy collects the rewards it is
 * asked to save; the store callback records the app it would open. With both dispatchers
 * unconfined, each suspend call completes inside runBlocking on the test thread. Each entry point
 * runs twice, and the tests check that only untracked rewards are reported and saved, once each,
 * and that their flags are set.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Offline rewards claimed online: each event once until flush, last untracked reported with the others' ids, flags stored. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTrackerTest {
    /**
     * Analytics and session calls share this one log, so tests can check their relative order.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<MonetizationReward> saved = new ArrayList<>();
    private final List<String> storeShows = new ArrayList<>();

    /**
     * A fresh handler per test, so the recorded lists and the handler's own state start empty.
     */
    private AppStoreMonetizationHandler tracker() {
        Object analytics = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Analytics.class}, (p, m, a) -> {
            AnalyticsEvent e = (AnalyticsEvent) a[0];
            // The expected strings show that a[3] holds the id of the last untracked reward, while
            // the payload lists the others.
            calls.add(e.getName() + e.getStringListPayload() + " " + a[3]);
            return null;
        });
        Object session = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AdService.class}, (p, m, a) -> {
            calls.add(a[0] + " " + a[3]);
            return null;
        });
        // The first argument is the reward to save. The proxy returns Unit.INSTANCE as the result
        // a Kotlin Unit-returning method expects.
        Object rewards = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {EventDao.class}, (p, m, a) -> {
            saved.add((MonetizationReward) a[0]);
            return Unit.INSTANCE;
        });
        // Routes by method name: getAdUnit gets the analytics proxy, getSession gets the session
        // proxy, and every other method gets the DAO proxy.
        SessionHost host = (SessionHost) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SessionHost.class},
                (p, m, a) -> m.getName().equals("getAdUnit") ? analytics : m.getName().equals("getSession") ? session : rewards);
        // Records the target app's name instead of opening a store.
        ShowCallbackHandler store = (ad, activity, callback) -> storeShows.add(ad.getAppName());
        return new AppStoreMonetizationHandler(new TaggedLogger("test"), host, url -> true, store,
                Dispatchers.getUnconfined(), Dispatchers.getUnconfined());
    }

    /**
     * tracked sets both trailing flags, so a reward here is either fully tracked or not tracked at
     * all.
     */
    private static MonetizationReward reward(String id, String app, boolean tracked) {
        List<String> none = Collections.emptyList();
        Advertising ad = new Advertising("ad-" + id, Advertising.AdType.VAST, "video/mp4", 30, new AdvertisingSource("h.mp4", "m.mp4", "l.mp4"),
                new AdvertisingTracker(none, none, none, none, none, none, none, none, none, none),
                new AdvertisingConfig(2.5, null, new AdvertisingConfig.Prompt(true, true), false), new AdvertisingAuction(0.5, 7, "dsp"),
                new TargetApp(app, "Store", null), null, "campaign", false, new Advertising.Asset.Local("/cache/a.mp4"));
        return new MonetizationReward(id, ad, false, 1L, AdFormat.REWARDED, PlacementKind.ENDSCREEN, tracked, tracked);
    }

    @Test
    public void clickIsTrackedOnceForTheUntrackedAndTheStoreOpensForTheLastEveryTime() throws Exception {
        AppStoreMonetizationHandler tracker = tracker();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // r1 and r2 are untracked; r3 is tracked and comes last.
        List<MonetizationReward> rewards = List.of(reward("r1", "app1", false), reward("r2", "app2", false), reward("r3", "app3", true));
        // Two identical calls: the second must add no analytics or saves, only another store open.
        for (int i = 0; i < 2; i++) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (s, c) -> tracker.trackOnlineAppStoreClick(activity, GestureType.TAP, rewards, r -> Unit.INSTANCE, c));
        }
        // Worked case: r1 and r2 are untracked, and r2 is the last of them. So r2 is the fourth
        // argument and the REWARD_CLICK id, r1 goes in event_object_ids, and the second pass adds
        // nothing.
        assertEquals(List.of("cr_click{event_object_ids=[r1]} r2", "REWARD_CLICK r2"), calls);
        assertEquals(List.of("r1", "r2"), saved.stream().map(MonetizationReward::getId).toList());
        assertTrue(rewards.get(0).getClickTracked() && rewards.get(1).getClickTracked());
        // The store opens for the last reward, app3, on each pass, even though r3 was already
        // tracked.
        assertEquals(List.of("app3", "app3"), storeShows);

        // After a flush the stored flags keep the tracked rewards from being reported again.
        tracker.flush();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> tracker.trackOnlineAppStoreClick(activity, GestureType.TAP, rewards, r -> Unit.INSTANCE, c));
        // Only the first pass's two entries are still there.
        assertEquals(2, calls.size());
    }

    @Test
    public void opportunityReportsImpressionsOnceAndMarksTheUntracked() throws Exception {
        AppStoreMonetizationHandler tracker = tracker();
        List<MonetizationReward> rewards = List.of(reward("r1", "app1", false), reward("r2", "app2", true), reward("r3", "app3", false));
        for (int i = 0; i < 2; i++) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> tracker.storeEvents(rewards, c));
        }
        // r1 and r3 are untracked. r3, the last, is the argument of both IMPRESSION and
        // REWARD_IMPRESSION, r1 goes in the payload, and the second pass adds nothing.
        assertEquals(List.of("show_impression{event_object_ids=[r1]} r3", "IMPRESSION r3", "REWARD_IMPRESSION r3"), calls);
        assertEquals(List.of("r1", "r3"), saved.stream().map(MonetizationReward::getId).toList());
        assertTrue(rewards.get(0).getOpportunityTracked() && rewards.get(2).getOpportunityTracked());
    }
}
