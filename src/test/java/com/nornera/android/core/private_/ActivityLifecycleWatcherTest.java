/*
 * Checks ActivityLifecycleWatcher's delayed start and stop reports, using Robolectric activities
 * and the main looper's controllable clock. The uncaught-error handler given to the watcher turns
 * any error into a test failure. The first resume reports started. Moving between activities
 * within the delay reports nothing. After the last pause, stopped comes at 500 ms but not at 499,
 * and a later resume reports started again.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.nornera.android.core.schedulers.SchedulerTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleWatcherTest {

    @Test
    public void reportsStartOnFirstResumeAndStopHalfASecondAfterLastPause() throws Exception {
        Application app = SchedulerTesting.reset();
        final List<String> events = new ArrayList<>();
        ActivityLifecycleWatcher watcher = new ActivityLifecycleWatcher(app, (thread, e) -> {
            throw new AssertionError(e);
        });
        watcher.setListener(new ActivityLifecycleWatcher.Listener() {
            @Override
            public void onStarted() {
                events.add("started");
            }

            @Override
            public void onStopped() {
                events.add("stopped");
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // Running the queued main-thread work lets isStarted reflect the first resume.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(watcher.isStarted());

        // Moving to a second activity within 500 ms reports nothing.
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("started"), events);

        second.pause();
        // 499 ms after the last pause is one short of the delay, so stopped is not yet reported;
        // the next 1 ms reaches 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(Arrays.asList("started"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("started", "stopped"), events);
        assertFalse(watcher.isStarted());

        // Resuming after the stop begins a new session, which is reported as started again.
        second.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("started", "stopped", "started"), events);
    }
}
