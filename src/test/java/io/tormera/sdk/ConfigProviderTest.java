/*
 * Stores a manifest whose analytics section sets six fields, then checks that ConfigProvider,
 * reading the shared CurrentStateHolder, exposes them. A field left out of the manifest stays null
 * or takes the provider's own default. After updateState(null), the getters checked here return
 * their defaults.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigProviderTest {

    @Test
    public void providerReadsTheStoredManifestsAnalyticsConfigAndFallsBackToDefaults() {
        AppStorage storage = new AppStorage(RuntimeEnvironment.getApplication()
                .getSharedPreferences("tormera", Context.MODE_PRIVATE), new TaggedLogger("test"));
        // poll interval and enabled are absent from this JSON, so the assertions below see their
        // defaults.
        storage.setSessionStorage(TormeraSdk.gson.fromJson("{\"analytics\":{\"banner_ad_roller_timeout_seconds\":7,"
                + "\"claim_reward_storing_enabled\":false,\"playback_mute_by_default_enabled\":false,"
                + "\"claim_reward_close_delay\":9,\"claim_reward_automatic_appsheet_enabled\":true,"
                + "\"claim_reward_automatic_appsheet_delay\":3}}", GameManifest.class));
        UserStateUpdater updater = new UserStateUpdater(storage);
        ConfigProvider provider = new ConfigProvider(CurrentStateHolder.Companion.getInstance());

        // 7 is banner_ad_roller_timeout_seconds from the manifest. Without a manifest it becomes
        // 20, as checked after the reset.
        assertEquals(7, provider.getMaxAttempts());
        assertFalse(provider.isCloseAllowed());
        assertEquals(Boolean.FALSE, provider.getConfig().isMutedByDefault());
        assertEquals(Integer.valueOf(9), provider.getConfig().getTimeoutSeconds());
        assertNull("left out: the caller's default applies", provider.getConfig().getEnabled());
        assertTrue(provider.isAppSheetEnabled());
        assertEquals(Integer.valueOf(3), provider.appSheetConfig().autoShowDelaySeconds());
        // The manifest has no poll interval, so the provider's 5 applies.
        assertEquals("not in the manifest", 5, provider.getPollInterval());

        // A null state leaves no config, and the defaults return: 20, close allowed, app sheet
        // off.
        updater.updateState(null);
        assertNull(provider.getConfig());
        assertEquals(20, provider.getMaxAttempts());
        assertTrue(provider.isCloseAllowed());
        assertFalse(provider.isAppSheetEnabled());
    }
}
