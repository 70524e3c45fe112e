/*
 * Drives SessionManager directly over Robolectric's ShadowMediaPlayer, which is given each URL's
 * duration or failure before the session opens it. attach builds a session on the main dispatcher,
 * sets the recording listener and hands over a SurfaceView's holder. The session's work then runs
 * on the main looper, so await idles the looper until a condition holds. One test takes a 10 s
 * video through prepare, play, pause and release; the other maps an IOException on the data source
 * to MEDIA_FILE_NOT_FOUND.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceView;
import org.robolectric.RuntimeEnvironment;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The video session over MediaPlayer: prepare, play, pause and release, and a missing file. */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * onProgress is ignored, so calls holds only the events whose count matters.
     */
    private final PlayerEventListener listener = new PlayerEventListener() {
        @Override public void onFinished() { calls.add("finished"); }
        @Override public void onError(ShowError error) { calls.add("error " + error.getType()); }
        @Override public void onProgress(float currentTimeSec, float durationSec) { }
        @Override public void onStart() { calls.add("start"); }
    };

    private SessionManager attach(String url) {
        // Under Robolectric the main dispatcher runs on the main looper, so the session's work
        // waits for idle().
        SessionManager session = new SessionManager(url, new VastSessionHandlerFactory("test"), Dispatchers.getMain());
        session.setPlayerListener(listener);
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        // In the missing-file test nothing else is called after this, so attaching the surface is
        // enough to start opening the file.
        session.attachSurface(view, view.getHolder());
        return session;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 passes with a 10 ms real sleep each, about 5 s. On timeout it returns
        // quietly and the assertions that follow report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void preparesThenPlayStartsPausePausesAndReleaseReleases() throws Exception {
        String url = "http://localhost/video.mp4";
        // Registers a 10 000 ms duration for this URL with the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10_000, 0));
        SessionManager session = attach(url);
        session.play(); // asked before prepare: starts once ready
        await(session::isReady);

        assertTrue(session.isReady());
        assertTrue(session.getMediaPlayer().isPlaying());
        assertEquals(List.of("start"), calls);

        session.pause();
        assertFalse(session.getMediaPlayer().isPlaying());
        session.play();
        assertTrue(session.getMediaPlayer().isPlaying());
        assertEquals("start is reported once", List.of("start"), calls);

        session.release();
        // release sets the stopped flag and drops the player reference to null.
        assertTrue(session.getStopped().get());
        assertNull(session.getMediaPlayer());
    }

    @Test
    public void missingFileEndsTheSessionWithMediaFileNotFound() throws Exception {
        String url = "http://localhost/missing.mp4";
        // The shadow throws this IOException when the session sets the URL as its data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("not found"));
        SessionManager session = attach(url);
        await(() -> !calls.isEmpty());

        assertEquals(List.of("error MEDIA_FILE_NOT_FOUND"), calls);
        assertFalse(session.isReady());
    }
}
