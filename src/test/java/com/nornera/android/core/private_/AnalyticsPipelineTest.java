package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nornera.android.core.CoreContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPipelineTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final List<Throwable> errors = new CopyOnWriteArrayList<>();

    private final Thread.UncaughtExceptionHandler handler = (thread, error) -> errors.add(error);

    // The database refuses the main thread, so store calls run here, as they do on the pools.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final DatabaseManager database = new DatabaseManager(app, "events", null, 1, handler);

    @After
    public void tearDown() {
        worker.shutdownNow();
        CoreContext.reset();
    }

    private <T> T onWorker(Callable<T> call) throws Exception {
        return worker.submit(call).get(10, TimeUnit.SECONDS);
    }

    private static EventEntry entry(String type, long timestamp) {
        Map<String, Serializable> values = new HashMap<>();
        values.put("name", type + timestamp);
        return new EventEntry(timestamp, values, type);
    }

    private EventStore store(int maxEntries) {
        return new EventStore.EventStoreBuilder()
                .setDatabaseManager(database)
                .setMaxEntries(maxEntries)
                .setMaxSize(1 << 20)
                .build();
    }

    private List<String> names(EventStore store) throws Exception {
        List<String> names = new ArrayList<>();
        for (EventEntry stored : onWorker(() -> store.getItems(true))) {
            names.add((String) stored.getValues().get("name"));
        }
        return names;
    }

    private void awaitNames(EventStore store, String... expected) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!names(store).equals(Arrays.asList(expected)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(expected), names(store));
    }

    private DataController controller(TaskQueue store, PrivacyStatus filter, DataRequestor<byte[]> requestor) {
        return new DataController.Builder()
                .setContext(app)
                .setConfig(new AnalyticsConfig())
                .setStorage(store)
                .setProcessor(new JsonRecordProcessor())
                .setRequestor(requestor)
                .setService(HttpRequest.post("http://127.0.0.1:9/records"))
                .setId("test")
                .setExceptionHandler(handler)
                .setConnectionFilter(filter)
                .build();
    }

    @Test
    public void storeTrimsByPriorityElseOldestReportsStatsAndControllerRemovesRecords() throws Exception {
        List<StorageInfo> stats = new CopyOnWriteArrayList<>();
        EventStore store = store(3);
        store.setListener(stats::add);
        store.setPriorities(Arrays.asList(Arrays.asList("A"), Arrays.asList("B")));

        List<Integer> states = onWorker(() -> Arrays.asList(store.enqueue(entry("A", 1)),
                store.enqueue(entry("A", 2)), store.enqueue(entry("B", 3)),
                store.enqueue(entry("C", 4)), store.enqueue(entry("C", 5))));
        assertEquals(Arrays.asList(1, 1, 2, 2, 2), states);

        // Over the limit half the rows go: the types in no priority group first, though newest.
        onWorker(() -> { store.flush(); return null; });
        assertEquals(Arrays.asList("A1", "A2", "B3"), names(store));
        StorageInfo info = stats.get(0);
        assertEquals(StorageInfo.STATUS_TRIMMED, info.getStatus());
        assertEquals(5, info.getEntriesBefore());
        assertEquals(3, info.getEntriesAfter());
        Map<String, Serializable> map = CacheStatsMapper.toMap(info);
        assertEquals("events", map.get("storage_name"));
        assertEquals("trim", map.get("operation"));
        assertEquals(5L, map.get("entries_before"));

        // Without priorities the oldest rows go.
        store.setPriorities(null);
        onWorker(() -> { store.enqueue(entry("D", 6)); store.flush(); return null; });
        assertEquals(Arrays.asList("B3", "D6"), names(store));

        DataController controller = controller(store, null, (body, request, callback) -> errors.add(new AssertionError("sent")));
        int idOfB = onWorker(() -> store.getItems(true)).get(0).getRowId();
        controller.removeRecords(Collections.<String>emptyList());
        controller.removeRecords(Collections.singletonList(Integer.toString(idOfB)));
        awaitNames(store, "D6");
        controller.flush();
        awaitNames(store);
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void failedInsertStillReleasesTheDatabase() throws Exception {
        EventStore store = store(10);
        DatabaseWrapper wrapper = onWorker(() -> { DatabaseWrapper w = database.open(); database.close(); return w; });
        Map<String, Serializable> unserializable = new HashMap<>();
        unserializable.put("x", new ArrayList<Object>(Collections.singletonList(new Object())));

        assertEquals(3, (int) onWorker(() -> store.enqueue(new EventEntry(1L, unserializable, "A"))));
        assertEquals(1, errors.size());
        assertEquals(1, (int) onWorker(() -> store.enqueue(entry("A", 2))));

        // With every open matched by a close, nothing holds the database and the idle close runs.
        onWorker(() -> { database.closeIfIdle(); return null; });
        assertFalse(wrapper.isOpen());
    }

    @Test
    public void privacyFilterThatDisallowsStopsEveryUpload() throws Exception {
        EventStore store = store(10);
        AtomicBoolean allowed = new AtomicBoolean(false);
        List<RequestBody> sent = new CopyOnWriteArrayList<>();
        PrivacyStatus filter = new PrivacyStatus() {
            @Override
            public boolean isPrivacyRequired() {
                return allowed.get();
            }

            @Override
            public String getStatus() {
                return "test";
            }
        };
        DataController controller = controller(store, filter, (body, request, callback) -> sent.add(body));
        controller.setEnabled(true);

        controller.upload(entry("A", 1));
        controller.uploadAsync(entry("A", 2));
        assertTrue(sent.isEmpty());

        allowed.set(true);
        controller.upload(entry("B", 3));
        assertEquals(1, sent.size());
        controller.uploadAsync(entry("B", 4));
        awaitNames(store, "B4");
    }
}
