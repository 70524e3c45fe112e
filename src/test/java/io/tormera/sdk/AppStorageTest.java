/*
 * Checks that AppStorage keeps its values in SharedPreferences rather than in the object. One
 * AppStorage writes, and a fresh one over the same preferences reads the values back. The stored
 * manifest comes back inside a ManifestConfig. A value found under a legacy key is moved to its
 * current key when it is read. storage() builds a new instance on every call, so each check goes
 * through the preferences file.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStorageTest {
    /**
     * The preferences named "tormera", in private mode. Every AppStorage in a test wraps this same
     * object, which is why a second instance sees the first one's writes.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tormera", Context.MODE_PRIVATE);
    }

    /**
     * A new AppStorage on each call, so a read cannot be served from an earlier instance's state.
     */
    private AppStorage storage() {
        return new AppStorage(prefs, new TaggedLogger("test"));
    }

    @Test
    public void valuesWrittenAreReadBackByAnotherInstance() {
        AppStorage storage = storage();
        storage.setPurchaseStorage(new PurchaseStorageData(Arrays.asList("gems"), new java.util.ArrayList<>()));
        storage.setGeneralStorage(new GeneralStorageData(1234L));
        storage.setFlag("banner-1", true);

        AppStorage reread = storage();
        assertEquals(Arrays.asList("gems"), reread.getPurchaseStorage().getPastPurchaseProductIds());
        assertEquals(Long.valueOf(1234L), reread.getGeneralStorage().getTimestampSinceLastSuccessfulManifestDataSync());
        assertTrue(reread.isEnabled("banner-1"));
        assertFalse(reread.isEnabled("banner-2"));
        // reset clears what the earlier instance wrote: a third instance no longer sees banner-1
        // enabled.
        reread.reset();
        assertFalse(storage().isEnabled("banner-1"));
        // Nothing stored: defaults, not null.
        assertTrue(storage().getAdPicker(AdPickerType.BANNER).getSelected().isEmpty());
    }

    @Test
    public void manifestIsStoredWithItsSession() {
        GameManifest manifest = TormeraSdk.gson.fromJson(
                "{\"config\":{\"session_timeout\":60},\"analytics\":{\"ttl\":5},\"product\":{\"tracker\":{\"timeout\":9,\"limit\":3}}}",
                GameManifest.class);
        // setSessionStorage takes the whole GameManifest; getManifestStorage returns it wrapped in
        // a ManifestConfig.
        storage().setSessionStorage(manifest);

        ManifestConfig stored = storage().getManifestStorage();
        assertEquals(Integer.valueOf(5), stored.getManifest().getAnalytics().getTtl());
        assertEquals(new TrackerConfig(9, 3), stored.getManifest().getProduct().getTrackerConfig());
    }

    @Test
    public void valueUnderALegacyKeyMovesToItsStorageKey() {
        // commit writes the legacy value before AppStorage is built. Its fields a and c come back
        // as initializeAttempt 3 and showRewardedAttempt 2, as the assertions below check.
        prefs.edit().putString("legacyUsage", "{\"a\":3,\"c\":2}").commit();
        storage().setPurchaseStorage(new PurchaseStorageData(Arrays.asList("gems"), new java.util.ArrayList<>()));

        UsageStat usage = storage().getValue(StorageKeys.USAGE_STAT_STORAGE_KEY);

        assertEquals(3, usage.getInitializeAttempt());
        assertEquals(2, usage.getShowRewardedAttempt());
        // Reading the usage stat drops the legacy key and leaves the value under UsageStatStorage.
        assertFalse(prefs.contains("legacyUsage"));
        assertTrue(prefs.contains("UsageStatStorage"));
        // A current key is no legacy key: the purchases stay.
        assertEquals(Arrays.asList("gems"), storage().getPurchaseStorage().getPastPurchaseProductIds());
    }
}
