/*
 * Checks the analytics batching rules against in-memory fakes: a loader that records each POST
 * body and a dynamic proxy that records which items were deleted. The first test calls shouldTrack
 * directly with built event lists; the second runs the highest-priority uploader and the medium
 * tracker over one shared list and checks what was posted and deleted.
 */
package io.tormera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The analytics batching rule: MEDIUM events wait for the limit or the timeout, HIGHEST ones go at once. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {
    private final List<String> bodies = new ArrayList<>();
    private final List<Object> deleted = new ArrayList<>();

    /**
     * Records each POST body; the stream call is never expected here and throws if made.
     */
    private final ResourceLoader recorder = new ResourceLoader() {
        @Override
        public Object openStream(HttpRequest request, Continuation<? super java.io.InputStream> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object readText(HttpRequest request, Continuation<? super String> c) {
            // The cast assumes every upload is a POST.
            bodies.add(((HttpRequest.PostRequest) request).getBodyJson());
            return "";
        }
    };

    /**
     * A dynamic proxy implements Analytics: whatever method is called, its first argument is taken
     * as the list that was deleted.
     */
    private final Analytics store = (Analytics) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {Analytics.class}, (proxy, method, args) -> {
                deleted.addAll((List<?>) args[0]);
                return Unit.INSTANCE;
            });

    private static AnalyticEvent event(String id, EventPriority priority, long ageMinutes) {
        // UTC, to the second, the age taken off the current time: an age of 31 gives a time 31
        // minutes back.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = format.format(new Date(System.currentTimeMillis() - ageMinutes * 60_000));
        return new AnalyticEvent(id, "Show_Attempt", time, "{\"count\":\"1\"}", "s", "c", priority);
    }

    private static List<AnalyticEvent> fresh(int count) {
        List<AnalyticEvent> events = new ArrayList<>();
        for (int i = 0; i < count; i++) events.add(event("m" + i, EventPriority.MEDIUM, 0));
        return events;
    }

    @Test
    public void mediumEventsWaitForTheLimitOrTheTimeout() {
        AnalyticsTracker defaults = new AnalyticsTracker("key", () -> store, recorder, () -> null,
                new TaggedLogger("test"), Dispatchers.getUnconfined());
        // The config supplier gives null, so defaults apply: 19 fresh events wait, 20 go.
        assertFalse(defaults.shouldTrack(fresh(19)));
        assertTrue("default limit 20", defaults.shouldTrack(fresh(20)));
        List<AnalyticEvent> old = fresh(1);
        old.add(event("late", EventPriority.MEDIUM, 31));
        assertTrue("newest older than the default 30 minutes", defaults.shouldTrack(old));
        old.add(event("new", EventPriority.MEDIUM, 0));
        // The newest event is fresh, so the 31-minute one no longer triggers a send.
        assertFalse("only the newest event's age counts", defaults.shouldTrack(old));

        AnalyticsTracker configured = new AnalyticsTracker("key", () -> store, recorder,
                () -> new TrackerConfig(5, 2), new TaggedLogger("test"), Dispatchers.getUnconfined());
        assertTrue(configured.shouldTrack(fresh(2)));
        assertTrue(configured.shouldTrack(List.of(event("a", EventPriority.MEDIUM, 6))));
    }

    @Test
    public void eachUploaderSendsOnlyItsPriorityAndDeletesWhatWasSent() throws Exception {
        List<AnalyticEvent> stored = fresh(3);
        stored.add(event("h", EventPriority.HIGHEST, 0));
        EventUploader highest = new EventUploader("key", () -> store, recorder, new TaggedLogger("test"), Dispatchers.getUnconfined());
        AnalyticsTracker medium = new AnalyticsTracker("key", () -> store, recorder, () -> null,
                new TaggedLogger("test"), Dispatchers.getUnconfined());

        // Both run over the same four events; only the HIGHEST one is posted and deleted, while
        // the three fresh medium events stay under the default limit of 20 and send nothing.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> highest.track(stored, c));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> medium.track(stored, c));

        assertEquals(1, bodies.size());
        // In the body the event type is lowercased and the payload is embedded as a JSON object,
        // not as a string.
        assertTrue(bodies.get(0), bodies.get(0).startsWith("[{\"id\":\"h\",\"event_type\":\"show_attempt\""));
        assertTrue(bodies.get(0), bodies.get(0).contains("\"payload\":{\"count\":\"1\"}"));
        assertEquals(List.of("h"), deleted);
    }
}
