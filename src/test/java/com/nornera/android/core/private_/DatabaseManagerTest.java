/*
 * Robolectric tests of DatabaseManager's reference-counted open and close. They check that a
 * database idle past the timeout is closed and reopened on next use. They also check that a
 * locked-database error does not lose stored rows or stop a later open. Every open and close runs
 * on a background executor because a call from the main thread is refused.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabaseLockedException;

import com.nornera.android.core.CoreContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void closesAnIdleDatabaseAfterTheTimeoutAndReopensIt() throws Exception {
        // The same idle close as the 60 s one, counted in one second.
        DatabaseManager manager = new DatabaseManager(RuntimeEnvironment.getApplication(),
                "idle.db", null, 1, null) {
            @Override
            protected int getTimeout() {
                return 1;
            }
        };
        ExecutorService background = Executors.newSingleThreadExecutor();
        // Opens and immediately closes, leaving no reference held, and returns the wrapper so its
        // state can be checked later.
        Callable<DatabaseWrapper> use = () -> {
            DatabaseWrapper db = manager.open();
            manager.close();
            return db;
        };

        DatabaseWrapper db = background.submit(use).get(10, TimeUnit.SECONDS);
        long end = System.currentTimeMillis() + 10_000;
        // Polls every 20 ms for up to 10 seconds for the idle close.
        while (db.isOpen() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(db.isOpen());

        // The next open after the idle close gives an open database again.
        assertTrue(background.submit(use).get(10, TimeUnit.SECONDS).isOpen());
        background.shutdown();
        CoreContext.reset();
    }

    @Test
    public void errorsKeepTheStoredDataAndALaterOpenReopens() throws Exception {
        DatabaseManager manager = new DatabaseManager(RuntimeEnvironment.getApplication(),
                "kept.db", null, 1, (thread, error) -> { });
        EventStore store = new EventStore.EventStoreBuilder().setDatabaseManager(manager)
                .setMaxEntries(10).setMaxSize(1 << 20).build();
        ExecutorService background = Executors.newSingleThreadExecutor();
        Callable<Integer> stored = () -> store.getItems(true).size();

        background.submit(() -> store.enqueue(new EventEntry(1L, new HashMap<>(), "A")))
                .get(10, TimeUnit.SECONDS);
        // A call from the main thread is refused.
        assertNull(manager.open());
        assertEquals(1, (int) background.submit(stored).get(10, TimeUnit.SECONDS));

        // A locked database while a reference is held; the next user still gets it open.
        assertTrue(background.submit(() -> {
            manager.open();
            // The error arrives while one reference is held. A second open still returns an open
            // database, and the two closes match the two opens.
            manager.handleError(new SQLiteDatabaseLockedException());
            boolean open = manager.open().isOpen();
            manager.close();
            manager.close();
            return open;
        }).get(10, TimeUnit.SECONDS));
        // The row stored before the error is still there.
        assertEquals(1, (int) background.submit(stored).get(10, TimeUnit.SECONDS));
        background.shutdown();
        CoreContext.reset();
    }

}
