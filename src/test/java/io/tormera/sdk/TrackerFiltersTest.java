/*
 * Checks which tracker URLs three filters and their composite allow, using four fixed URLs and a
 * ConfigProvider built from optional JSON meta. TrackerUrlFilter and ConfigBasedUrlPolicy each
 * allow only their own kind while the matching backend flag is missing, and refuse it once that
 * flag is true. DefaultTrackerFilter allows other hosts, refuses the SDK's own host and both
 * vendor kinds, and also allows URLs that java.net.URI cannot parse or whose host it cannot read.
 * CompositeTrackerFilter is expected to allow a URL whenever any of its members does.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which tracker URLs the SDK calls itself: Adjust and AppsFlyer ones unless the backend owns them, any other foreign one always. */
@RunWith(RobolectricTestRunner.class)
public class TrackerFiltersTest {
    private static final String ADJUST = "https://app.adjust.com/abc?x=1";
    private static final String APPSFLYER = "https://impression.appsflyer.com/id1?c=2";
    private static final String OWN = "https://t.tormera.io/imp";
    /**
     * The word adjust appears only in this URL's query, to show that matching goes by host.
     */
    private static final String OTHER = "https://tracker.partner.net/imp?adjust=1";

    /**
     * With null JSON, the provider's supplier returns null meta, so no backend flag is set.
     */
    private static ConfigProvider config(String json) {
        MetaDto meta = json == null ? null : TormeraSdk.gson.fromJson(json, MetaDto.class);
        return new ConfigProvider(() -> meta);
    }

    @Test
    public void eachFilterAllowsOnlyItsKindAndTheCompositeAnyOfThem() {
        ConfigProvider off = config(null);
        ConfigProvider on = config("{\"backend_adjust_events_enabled\":true,\"backend_appsflyer_events_enabled\":true}");

        assertTrue(new TrackerUrlFilter(off).isAllowed(ADJUST));
        assertFalse(new TrackerUrlFilter(off).isAllowed(OTHER));
        assertFalse("backend sends Adjust events", new TrackerUrlFilter(on).isAllowed(ADJUST));

        assertTrue(new ConfigBasedUrlPolicy(off).isAllowed(APPSFLYER));
        assertFalse(new ConfigBasedUrlPolicy(off).isAllowed(ADJUST));
        assertFalse("backend sends AppsFlyer events", new ConfigBasedUrlPolicy(on).isAllowed(APPSFLYER));

        DefaultTrackerFilter foreign = new DefaultTrackerFilter();
        assertTrue("host decides, not the query", foreign.isAllowed(OTHER));
        assertFalse(foreign.isAllowed(OWN));
        assertFalse(foreign.isAllowed(ADJUST));
        assertFalse(foreign.isAllowed(APPSFLYER));
        // Braces are illegal in java.net.URI, so parsing this URL fails, and the filter is still
        // expected to allow it.
        assertTrue("a URL that URI rejects", foreign.isAllowed("https://tracker.partner.net/imp/{click_id}"));
        // An underscore in a host name makes URI return a null host.
        assertTrue("a host that URI cannot read", foreign.isAllowed("https://ad_tracker.partner.net/imp"));

        CompositeTrackerFilter all = new CompositeTrackerFilter(List.of(new TrackerUrlFilter(on), new ConfigBasedUrlPolicy(off), foreign));
        assertFalse(all.isAllowed(ADJUST));
        assertTrue(all.isAllowed(APPSFLYER));
        assertTrue(all.isAllowed(OTHER));
        assertFalse(all.isAllowed(OWN));
    }
}
