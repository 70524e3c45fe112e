/*
 * Checks, on an AdActivity that Robolectric only constructs and never creates, that the same tap
 * point counts or not depending on the playback state passed to the close-area test on a 1080 by
 * 1920 screen.
 */
package io.tormera.sdk.open.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.tormera.sdk.PlaybackState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Full-screen taps count by the states the view model sets: bottom-right quadrant while playing, centre on the end screen. */
@RunWith(RobolectricTestRunner.class)
public class TapAreaTest {
    private static boolean inside(AdActivity activity, float x, float y, PlaybackState state) {
        return AdActivity.Companion.isWithinCloseArea$zenblossom_ads(activity, x, y, 1080f, 1920f, state);
    }

    @Test
    public void tapAreaFollowsThePlaybackState() {
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).get();
        // The screen centre is (540, 960): x 800 and y 1500 both lie past it, so the point is in
        // the bottom-right quadrant, while x 300 lies left of it.
        assertTrue(inside(activity, 800f, 1500f, PlaybackState.PLAYBACK));
        assertFalse(inside(activity, 300f, 1500f, PlaybackState.PLAYBACK));
        assertTrue(inside(activity, 540f, 960f, PlaybackState.ENDSCREEN));
        assertFalse(inside(activity, 1000f, 1800f, PlaybackState.ENDSCREEN));
        // With no state, even a bottom-right tap does not count.
        assertFalse(inside(activity, 800f, 1500f, null));
    }
}
