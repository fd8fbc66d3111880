/*
 * Tests the developer logger and the log store, including the store's recovery after a failed
 * open. Robolectric's ShadowLog captures logcat output, and stored lines are read back through
 * FileLogger entries. Every store call runs on one background executor because the store refuses
 * the main thread. awaitStored polls because writes arrive asynchronously. tearDown resets the
 * store off the main thread, stops the executor, and restores the global context and logging flag.
 */
package com.nornera.android.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.CoreLogConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // The store refuses the main thread, which the test thread is under Robolectric.
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    private <T> T offMain(Callable<T> call) throws Exception {
        // Blocks for up to 10 seconds; a timeout or an exception from the call becomes the test's
        // failure.
        return background.submit(call).get(10, TimeUnit.SECONDS);
    }

    private List<String> messages() throws Exception {
        List<FileLogger.LogEntry> entries = offMain(() -> FileLogger.getEntries(context));
        List<String> messages = new ArrayList<>();
        for (FileLogger.LogEntry entry : entries) {
            messages.add(entry.message);
        }
        return messages;
    }

    /**
     * Polls every 20 ms for up to 10 s until message appears, then asserts it. Returns the whole
     * list so the caller can check its size and order.
     */
    private List<String> awaitStored(String message) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        List<String> messages = messages();
        while (!messages.contains(message) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            messages = messages();
        }
        assertTrue(message + " not stored in " + messages, messages.contains(message));
        return messages;
    }

    @After
    public void tearDown() throws Exception {
        offMain(() -> {
            FileLogger.reset(context);
            return null;
        });
        background.shutdown();
        CoreContext.reset();
        CoreLogConfig.setEnabled(CoreLogConfig.LOGGING_ENABLED);
    }

    @Test
    public void devLoggerWritesOnlyWhileEnabledAndRoutesContextCallsThroughLogger() throws Exception {
        CoreLogConfig.setEnabled(true);
        DevLogger.d("d");
        DevLogger.i("i");
        DevLogger.w("w");
        DevLogger.e("e");
        // While disabled, neither the plain call nor the context call reaches logcat, so five
        // entries remain: d, i, w, e and kept.
        CoreLogConfig.setEnabled(false);
        DevLogger.e("hidden");
        DevLogger.i(context, "hidden");
        CoreLogConfig.setEnabled(true);
        DevLogger.i(context, "kept");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ExampleSdk");
        assertEquals(5, logs.size());
        int[] types = {Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.INFO};
        String[] texts = {"d", "i", "w", "e", "kept"};
        for (int i = 0; i < 5; i++) {
            assertEquals(types[i], logs.get(i).type);
            assertEquals(texts[i], logs.get(i).msg);
        }
        // The stored list has a size of one. That shows the plain calls and the disabled context
        // call never reached the store, and the kept line is stored with the tag in front.
        assertEquals(1, awaitStored("ExampleSdk: kept").size());
    }

    @Test
    public void storeKeepsLinesNewestFirstDumpsThemUpToTheLimitAndClears() throws Exception {
        Logger.i(context, "Tag", "older");
        awaitStored("Tag: older");
        Logger.log(context, "Tag", "newer");
        List<String> stored = awaitStored("Tag: newer");
        assertEquals(2, stored.size());
        // Entries come back newest first, so newer is at index 0.
        assertEquals("Tag: newer", stored.get(0));

        File file = FileLogger.getLogFile();
        offMain(() -> {
            FileLogger.dumpToFile(context);
            return null;
        });
        // The dump is also newest first, and each line ends with ": " followed by the stored
        // message.
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith(": Tag: newer"));
        assertTrue(lines.get(1).endsWith(": Tag: older"));

        // The limit is the first line's length plus its newline; for this ASCII text, chars and
        // bytes match. The second dump therefore holds just the first line.
        long firstLineBytes = lines.get(0).length() + 1;
        offMain(() -> {
            FileLogger.dumpToFile(context, firstLineBytes);
            return null;
        });
        assertEquals(lines.subList(0, 1), Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));

        offMain(() -> {
            FileLogger.clearDatabase(context);
            return null;
        });
        assertTrue(messages().isEmpty());
    }

    @Test
    public void storeWorksAgainAfterAFailedOpen() throws Exception {
        Logger.i(context, "Tag", "first");
        awaitStored("Tag: first");
        offMain(() -> {
            FileLogger.reset(context);
            return null;
        });
        // A directory where the database file belongs makes the next open fail.
        String[] names = context.databaseList();
        // The store's database is the only one the app has at this point.
        assertEquals(1, names.length);
        assertTrue(context.deleteDatabase(names[0]));
        // mkdirs puts a directory where the database file was.
        assertTrue(context.getDatabasePath(names[0]).mkdirs());
        offMain(() -> {
            try {
                FileLogger.clearDatabase(context);
            } catch (RuntimeException crash) {
                // The store's handler rethrows database errors.
            }
            return null;
        });

        // Logging after the failed open still stores. Only the new line is found, because the old
        // file was deleted.
        Logger.i(context, "Tag", "after");
        assertEquals(1, awaitStored("Tag: after").size());
    }

}
