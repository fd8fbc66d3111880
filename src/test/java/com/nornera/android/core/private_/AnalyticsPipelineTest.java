/*
 * Robolectric tests of the analytics path: an EventStore backed by a DatabaseManager, a
 * DataController that turns stored entries into JSON POSTs, and a LocalServer that queues each
 * body it receives. Store calls go through a single worker thread, because the database refuses
 * the main thread. Every error given to the shared handler lands in a list that a test can check
 * is empty. The server answers 200 or 500 depending on a flag, so a test can make sends fail.
 * tearDown stops the server and the worker and resets CoreContext, so nothing carries over between
 * tests.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.nornera.android.core.CoreContext;

import org.json.JSONArray;
import org.json.JSONObject;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPipelineTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Collects each throwable passed to handler. It is copy-on-write because the handler can run
     * on threads other than the test thread while the test reads the list.
     */
    private final List<Throwable> errors = new CopyOnWriteArrayList<>();

    private final Thread.UncaughtExceptionHandler handler = (thread, error) -> errors.add(error);

    // The database refuses the main thread, so store calls run here, as they do on the pools.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * One database shared by every store a test builds, so names(store) reads the same rows the
     * controller sends and deletes. Its name "events" is what CacheStatsMapper later reports as
     * storage_name.
     */
    private final DatabaseManager database = new DatabaseManager(app, "events", null, 1, handler);

    private final LocalServer server;

    // Each POSTed body, as the server received it.
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

    /**
     * Read on every request, so setting it changes only the replies to POSTs that arrive
     * afterwards.
     */
    private final AtomicBoolean serverFails = new AtomicBoolean();

    public AnalyticsPipelineTest() throws Exception {
        server = new LocalServer();
        // Registered in the constructor so the route exists before any test sends. The body is
        // decoded as UTF-8 before it is queued.
        server.on("/records", (exchange, body) -> {
            posts.add(new String(body, "UTF-8"));
            // The body is "{}" for both 500 and 200, so only the status code tells the controller
            // whether the send failed.
            LocalServer.reply(exchange, serverFails.get() ? 500 : 200, "application/json", "{}");
        });
    }

    @After
    public void tearDown() {
        server.stop();
        worker.shutdownNow();
        CoreContext.reset();
    }

    /** The record names of the next POST, in order. */
    private List<String> nextPost() throws Exception {
        // Waits up to 20 seconds. A null result means nothing arrived, and the test fails with "no
        // POST".
        String body = posts.poll(20, TimeUnit.SECONDS);
        assertNotNull("no POST", body);
        JSONArray records = new JSONObject(body).getJSONArray("records");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            names.add(records.getJSONObject(i).getString("name"));
        }
        return names;
    }

    /**
     * Runs the call on the single worker thread and waits at most 10 seconds. A failure inside the
     * call comes back wrapped by Future.get.
     */
    private <T> T onWorker(Callable<T> call) throws Exception {
        return worker.submit(call).get(10, TimeUnit.SECONDS);
    }

    private static EventEntry entry(String type, long timestamp) {
        return entry(type, timestamp, "");
    }

    /**
     * The stored name is the type followed by the timestamp, so entry("A", 1) is "A1". The padding
     * only makes the stored entry larger.
     */
    private static EventEntry entry(String type, long timestamp, String padding) {
        Map<String, Serializable> values = new HashMap<>();
        values.put("name", type + timestamp);
        values.put("padding", padding);
        return new EventEntry(timestamp, values, type);
    }

    /**
     * Only the row count is meant to limit this store; the size limit is 1 << 20, that is
     * 1,048,576.
     */
    private EventStore store(int maxEntries) {
        return new EventStore.EventStoreBuilder()
                .setDatabaseManager(database)
                .setMaxEntries(maxEntries)
                .setMaxSize(1 << 20)
                .build();
    }

    private EventStore store(AnalyticsConfig config) {
        return new EventStore.EventStoreBuilder()
                .setDatabaseManager(database)
                .setMaxEntries(config.getMaxDatabaseRows())
                .setMaxSize(config.getMaxFileSize())
                .build();
    }

    /**
     * Reads the rows on the worker thread and returns their names in the order getItems gives
     * them, which the tests expect to be oldest first.
     */
    private List<String> names(EventStore store) throws Exception {
        List<String> names = new ArrayList<>();
        for (EventEntry stored : onWorker(() -> store.getItems(true))) {
            names.add((String) stored.getValues().get("name"));
        }
        return names;
    }

    /**
     * Polls every 20 ms for up to 10 seconds, then asserts once more, so a failure shows the last
     * list read. With no expected names it waits until the store is empty.
     */
    private void awaitNames(EventStore store, String... expected) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!names(store).equals(Arrays.asList(expected)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(expected), names(store));
    }

    /**
     * Builds a controller that posts to the local server's /records route using
     * JsonRecordProcessor. A null filter means no privacy check is passed in.
     */
    private DataController controller(AnalyticsConfig config, EventStorage store, PrivacyStatus filter) {
        HttpDataRequestor requestor = new HttpDataRequestor.Builder()
                .setContext(app)
                .setErrorParser(new ErrorParser())
                .build();
        return new DataController.Builder()
                .setContext(app)
                .setConfig(config)
                .setStorage(store)
                .setProcessor(new JsonRecordProcessor())
                .setRequestor(requestor)
                .setService(HttpRequest.post(server.url("/records")))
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
        // A is the first priority group and B the second; C and D belong to no group.
        store.setPriorities(Arrays.asList(Arrays.asList("A"), Arrays.asList("B")));

        // With a limit of 3, enqueue returns 1 for the first two entries and 2 from the third one
        // onward, once the row count has reached the limit.
        List<Integer> states = onWorker(() -> Arrays.asList(store.enqueue(entry("A", 1)),
                store.enqueue(entry("A", 2)), store.enqueue(entry("B", 3)),
                store.enqueue(entry("C", 4)), store.enqueue(entry("C", 5))));
        assertEquals(Arrays.asList(1, 1, 2, 2, 2), states);

        // Over the limit half the rows go: the types in no priority group first, though newest.
        onWorker(() -> { store.trim(); return null; });
        // Five rows over a limit of 3 lose two. C4 and C5 are outside every group, so they go
        // before the older A and B rows.
        assertEquals(Arrays.asList("A1", "A2", "B3"), names(store));
        // The listener's first report is the trim. It shows 5 rows before and 3 after.
        StorageInfo info = stats.get(0);
        assertEquals(StorageInfo.STATUS_TRIM, info.getStatus());
        assertEquals(5, info.getEntriesBefore());
        assertEquals(3, info.getEntriesAfter());
        // In the mapped form, entries_before is a Long, so it must be compared with 5L rather than
        // the int 5.
        Map<String, Serializable> map = CacheStatsMapper.toMap(info);
        assertEquals("events", map.get("storage_name"));
        assertEquals("trim", map.get("operation"));
        assertEquals(5L, map.get("entries_before"));
        // A report that differs only in its status is another report.
        assertNotEquals(info, new StorageInfo.StorageInfoBuilder().setStatus(StorageInfo.STATUS_TRIM_ERROR)
                .setDatabaseName(info.getDatabaseName()).setStorageVersion(info.getStorageVersion())
                .setEntriesBefore(5).setEntriesAfter(3).setSizeBefore(info.getSizeBefore())
                .setSizeAfter(info.getSizeAfter()).build());

        // Without priorities the oldest rows go.
        store.setPriorities(null);
        // D6 makes four rows, A1, A2, B3 and D6. Without priorities, the trim removes the two
        // oldest, A1 and A2.
        onWorker(() -> { store.enqueue(entry("D", 6)); store.trim(); return null; });
        assertEquals(Arrays.asList("B3", "D6"), names(store));

        DataController controller = controller(new AnalyticsConfig(), store, null);
        // B3 is first in the list because it is the oldest row. Its row id, written as a string,
        // is the record id that removeRecords accepts.
        int idOfB = onWorker(() -> store.getItems(true)).get(0).getRowId();
        // An empty id list removes nothing, as the later check for D6 alone shows.
        controller.removeRecords(Collections.<String>emptyList());
        // Removal does not happen before the call returns, so the test polls until only D6 is
        // left.
        controller.removeRecords(Collections.singletonList(Integer.toString(idOfB)));
        awaitNames(store, "D6");
        // The controller was never enabled here. flush still empties the store, and the final
        // check shows that no POST was made.
        controller.flush();
        awaitNames(store);
        assertEquals(Collections.emptyList(), errors);
        assertTrue(posts.isEmpty());
    }

    @Test
    public void recordedEntriesAreBatchedPostedAndDeletedAndFailedOnesStay() throws Exception {
        // 2000 padding characters put this entry over the 1000 request-size limit set below.
        char[] big = new char[2000];
        Arrays.fill(big, 'x');
        AnalyticsConfig config = new AnalyticsConfig.AnalyticsConfigBuilder().setMaxRequestSize(1000L).build();
        EventStore store = store(config);
        DataController controller = controller(config, store, null);
        controller.setEnabled(true);

        serverFails.set(true);
        LocalServer.Result<byte[]> failed = new LocalServer.Result<>();
        // Passing true sends now. The 500 reply fails the callback, the server has seen A1 once,
        // and A1 is still stored.
        controller.uploadWithCallback(entry("A", 1, new String(big)), true, failed);
        failed.error();
        assertEquals(Arrays.asList("A1"), nextPost());
        assertEquals(Arrays.asList("A1"), names(store));

        // The entry over the request limit goes alone, and no empty batch goes first.
        serverFails.set(false);
        LocalServer.Result<byte[]> stored = new LocalServer.Result<>();
        // Passing false only stores B2. The next send carries it with A1 and B3.
        controller.uploadWithCallback(entry("B", 2), false, stored);
        stored.value();
        LocalServer.Result<byte[]> sent = new LocalServer.Result<>();
        // A1 is over the limit, so it is posted alone. B2 and B3 follow in one batch, and both
        // successful POSTs delete their rows.
        controller.uploadWithCallback(entry("B", 3), true, sent);
        sent.value();
        assertEquals(Arrays.asList("A1"), nextPost());
        assertEquals(Arrays.asList("B2", "B3"), nextPost());
        assertEquals(Collections.emptyList(), names(store));

        // upload sends one entry at once and does not store it.
        controller.upload(entry("C", 4));
        assertEquals(Arrays.asList("C4"), nextPost());
        assertEquals(Collections.emptyList(), names(store));

        // A stored entry that cannot be read back fails the send instead of leaving it pending.
        onWorker(() -> {
            ContentValues damaged = new ContentValues();
            // A single byte in the values column that the store cannot turn back into an entry.
            damaged.put(EventStore.COLUMN_EVENT_VALUES, new byte[] {0});
            // The open is paired with a close, so the reference count stays balanced for the
            // controller's own store calls.
            database.open().insert(EventStore.TABLE_NAME, damaged);
            database.close();
            return null;
        });
        LocalServer.Result<byte[]> unreadable = new LocalServer.Result<>();
        controller.uploadWithCallback(entry("D", 5), true, unreadable);
        unreadable.error();
        controller.setEnabled(false);
    }

    @Test
    public void timerSendsStoredEntriesOnEveryInterval() throws Exception {
        // A short transmission interval, so the timer fires within the waits used below.
        AnalyticsConfig config = new AnalyticsConfig.AnalyticsConfigBuilder().setTentativeTransmissionsInterval(300L).build();
        EventStore store = store(config);
        DataController controller = controller(config, store, null);
        controller.setEnabled(true);
        try {
            for (int i = 1; i <= 2; i++) {
                LocalServer.Result<byte[]> stored = new LocalServer.Result<>();
                // Passing false only stores the entry. The POST that follows comes from the timer,
                // and the emptied store shows the row was deleted afterwards. The second pass
                // shows the timer fires again.
                controller.uploadWithCallback(entry("T", i), false, stored);
                stored.value();
                assertEquals(Arrays.asList("T" + i), nextPost());
                awaitNames(store);
            }
        } finally {
            // In finally, so the controller is disabled even when an assertion fails.
            controller.setEnabled(false);
        }
    }

    @Test
    public void failedInsertStillReleasesTheDatabase() throws Exception {
        EventStore store = store(10);
        // Captures the wrapper from a balanced open and close, so the test can later see that the
        // idle close really closed it.
        DatabaseWrapper wrapper = onWorker(() -> { DatabaseWrapper w = database.open(); database.close(); return w; });
        Map<String, Serializable> unserializable = new HashMap<>();
        // An ArrayList holding a plain Object cannot be serialized, so the insert fails.
        unserializable.put("x", new ArrayList<Object>(Collections.singletonList(new Object())));

        // The failed insert returns 3 and reports exactly one error to handler. The next insert
        // returns 1, showing the database is still usable.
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
        // Reads the flag on every call, so flipping it takes effect on the next upload.
        PrivacyStatus filter = new PrivacyStatus() {
            @Override
            public boolean isDataCollectionAllowed() {
                return allowed.get();
            }

            @Override
            public String getStatus() {
                return "test";
            }
        };
        DataController controller = controller(new AnalyticsConfig(), store, filter);
        controller.setEnabled(true);

        // While collection is disallowed, neither call posts or stores anything. The final checks
        // show only B4 stored and no POST left unread.
        controller.upload(entry("A", 1));
        controller.uploadAsync(entry("A", 2));

        allowed.set(true);
        // Once allowed, upload posts B3 at once. uploadAsync stores B4 without posting it, because
        // the controller has no send trigger.
        controller.upload(entry("B", 3));
        assertEquals(Arrays.asList("B3"), nextPost());
        controller.uploadAsync(entry("B", 4));
        awaitNames(store, "B4");
        assertTrue(posts.isEmpty());
    }
}
