/*
 * Checks Module's life cycle through Recording, a subclass that appends one line per hook call to
 * a shared list and releases a one-shot latch from onFinished. Each test waits on that latch for
 * the background start before reading the list. The tests cover the order and threads of
 * dependency hooks, isolation of a failing hook, and the SDK log category switch. tearDown resets
 * CoreLogConfig and CoreContext so global state from one test doesn't reach the next.
 */
package com.nornera.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

    /**
     * A thread-safe list, because hooks append from the background pool while the test thread
     * reads.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Count of one, so the first onFinished call releases the waiting test.
     */
    private final CountDownLatch finished = new CountDownLatch(1);

    private class Recording extends Module<String> {

        private final boolean failOnStart;

        @SafeVarargs
        Recording(String name, boolean failOnStart, Module<String>... dependencies) {
            super(name, dependencies);
            this.failOnStart = failOnStart;
        }

        @Override
        protected void onInitialize(Context context, String config) {
            // The thread name lets the test show that the init hooks run on the caller's thread.
            calls.add("init " + getName() + " " + config + " " + Thread.currentThread().getName());
        }

        @Override
        protected void onStart(Context context, String config) {
            if (failOnStart) {
                throw new IllegalStateException("boom");
            }
            calls.add("start " + getName());
        }

        @Override
        protected void onFinished() {
            calls.add("finished " + getName() + " " + Thread.currentThread().getName());
            finished.countDown();
        }

        @Override
        protected void onError(Throwable error) {
            calls.add("error " + getName() + " " + error.getMessage());
        }
    }

    @After
    public void tearDown() {
        CoreLogConfig.reset();
        CoreContext.reset();
    }

    @Test
    public void initializeRunsDependenciesFirstThenStartsInBackground() throws Exception {
        CoreContext.setContext(RuntimeEnvironment.getApplication());
        Recording storage = new Recording("storage", false);
        Recording app = new Recording("app", false, storage);
        String caller = Thread.currentThread().getName();

        // initialize runs the dependency's init hook before the module's own, on this thread, then
        // starts both in the same order on the background pool.
        app.initialize(CoreContext.getContext(), "cfg");

        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals("init storage cfg " + caller, calls.get(0));
        assertEquals("init app cfg " + caller, calls.get(1));
        assertEquals("start storage", calls.get(2));
        assertEquals("start app", calls.get(3));
        // Start and finish run on the background pool, whose thread names begin with this prefix.
        assertTrue(calls.get(4).startsWith("finished app NorneRaThreadPools_Background"));
        assertTrue(app.isCompleted());
    }

    @Test
    public void failingHookDisablesOnlyThatModuleAndReportsIt() throws Exception {
        Recording broken = new Recording("broken", true);
        Recording app = new Recording("app", false, broken);

        app.initialize(RuntimeEnvironment.getApplication(), "cfg");

        // The exception from broken's onStart reaches its onError with the message "boom". Only
        // broken is disabled, and app still starts and finishes.
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertTrue(calls.contains("error broken boom"));
        assertFalse(broken.isEnabled());
        assertTrue(app.isEnabled());
        assertTrue(calls.contains("start app"));
    }

    @Test
    public void sdkCategorySwitchesEveryCategoryAndPermissionIsNeverAvailable() {
        // Disabling SDK turns off every category in ALL, and reset turns them back on.
        CoreLogConfig.Categories.SDK.disable();
        for (CoreLogConfig.Category category : CoreLogConfig.Categories.ALL) {
            assertFalse(category.isEnabled());
        }
        CoreLogConfig.reset();
        assertTrue(CoreLogConfig.Categories.STORAGE.isEnabled());
        // PERMISSION reports not available even after reset, while STORAGE is both enabled and
        // available.
        assertFalse(CoreLogConfig.Categories.PERMISSION.isAvailable());
        assertTrue(CoreLogConfig.Categories.STORAGE.isAvailable());
    }

}
