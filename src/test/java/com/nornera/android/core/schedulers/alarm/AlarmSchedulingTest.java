/*
 * Checks the alarm path of DualTaskScheduler under Robolectric, where no job scheduler helper is
 * given, so every task ends up as an AlarmManager alarm that the shadow alarm manager can inspect
 * and fire. Each test starts from SchedulerTesting.reset, which drops the helper singletons and
 * stored preferences, so getInstance builds a new AlarmHelper. The tests check three things: a
 * single alarm follows the earliest stored trigger, a fired alarm reaches TaskReceiver and re-arms
 * a periodic task, and wake-ups recorded in WakeUpStore while no activity opens push later alarms
 * back.
 */
package com.nornera.android.core.schedulers.alarm;

import static com.nornera.android.core.schedulers.SchedulerTesting.ACTION;
import static com.nornera.android.core.schedulers.SchedulerTesting.await;
import static com.nornera.android.core.schedulers.SchedulerTesting.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.nornera.android.core.private_.DualTaskScheduler;
import com.nornera.android.core.private_.SchedulerExtras;
import com.nornera.android.core.private_.SchedulerType;
import com.nornera.android.core.private_.WakeUpStore;
import com.nornera.android.core.schedulers.SchedulerTesting;
import com.nornera.android.core.schedulers.TaskReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulingTest {

    private Application app;
    private ShadowAlarmManager alarms;
    private DualTaskScheduler scheduler;

    @Before
    public void setUp() throws Exception {
        app = SchedulerTesting.reset();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Passing null as the job scheduler helper leaves the alarm helper as the only way this
        // scheduler can set tasks.
        scheduler = new DualTaskScheduler(app, null, AlarmHelper.getInstance(app));
        // Starts each test with no scheduled tasks, whatever an earlier scheduler in the same
        // process stored.
        scheduler.cancelAll();
    }

    @Test
    public void scheduleSetsEarliestAlarmAndStoresTasks() throws Exception {
        // The Robolectric clock stands still until a looper is idled, so now plus a task's latency
        // is the exact expected trigger time.
        long now = SystemClock.elapsedRealtime();
        assertTrue(scheduler.schedule(task(1, 60_000, 0)));
        assertTrue(scheduler.schedule(task(2, 30_000, 0)));

        // Two tasks give one alarm: the alarm sits at the earliest trigger, task 2's 30 000 ms
        // rather than task 1's 60 000 ms.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(now + 30_000, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.peekNextScheduledAlarm().type);
        assertTrue(scheduler.isScheduled(2));

        scheduler.cancel(2);
        assertFalse(scheduler.isScheduled(2));
        // With task 2 gone, the single alarm moves on to the next stored trigger, task 1 at now +
        // 60 000.
        assertEquals(now + 60_000, alarms.peekNextScheduledAlarm().triggerAtTime);

        // A new helper reads the alarms back, with a nested receiver class or none.
        assertTrue(scheduler.schedule(task(6, 90_000, TaskReceiver.Nested.class)));
        // A null receiver class must survive storing and reloading as well as the nested one.
        assertTrue(scheduler.schedule(task(7, 90_000, null)));
        AlarmHelper first = AlarmHelper.getInstance(app);
        // Clearing the singleton makes the next getInstance build a helper that knows nothing
        // until reloadAlarms reads the stored alarms back.
        SchedulerTesting.resetSingletons();
        AlarmHelper fresh = AlarmHelper.getInstance(app);
        fresh.reloadAlarms();
        assertTrue(fresh.hasAlarm(1));
        // Equal maps show that tasks 1, 6 and 7 round-trip through storage, the nested class and
        // the null class included.
        assertEquals(first.alarms, fresh.alarms);
    }

    @Test
    public void firedAlarmReachesTaskReceiverAndRepeats() throws Exception {
        scheduler.schedule(task(3, 60_000, 600_000));
        // The stored trigger timestamp must reach the receiver unchanged as
        // ORIGINAL_TIMESTAMP_EXTRA.
        long wallClockTrigger = AlarmHelper.getInstance(app).alarms.get("3").getTriggerTimestamp();
        // Moves the clock past the one-minute latency so the task is due when its alarm fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        await(() -> !TaskReceiver.received.isEmpty());

        Intent got = TaskReceiver.received.get(0);
        assertEquals(ACTION, got.getAction());
        assertEquals("v3", got.getStringExtra("k"));
        assertEquals(wallClockTrigger,
                got.getLongExtra(SchedulerExtras.ORIGINAL_TIMESTAMP_EXTRA, 0));
        assertEquals(SchedulerType.ALARM, got.getStringExtra(SchedulerExtras.TRIGGER_TYPE_EXTRA));
        // The next alarm may be set after the receiver runs, so the test waits for it; it lies one
        // 600 000 ms interval after the current time.
        await(() -> alarms.peekNextScheduledAlarm() != null);
        assertEquals(SystemClock.elapsedRealtime() + 600_000, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void wakeUpsWithoutActivityPushLaterAlarmsBack() throws Exception {
        long t0 = SystemClock.elapsedRealtime();
        // Seeds five recorded wake-ups at t0 before any helper exists.
        new WakeUpStore(app).saveQueue(new LinkedList<>(Collections.nCopies(5, t0)));
        // A new helper and scheduler are needed so the seeded queue is read at start-up rather
        // than after it.
        SchedulerTesting.resetSingletons();
        scheduler = new DualTaskScheduler(app, null, AlarmHelper.getInstance(app));
        scheduler.cancelAll();
        scheduler.schedule(task(4, 1_000, 120_000));

        // Woken, then the user opens the app: not a wake-up.
        Thread worker = fireAndFindWorker(Duration.ofSeconds(1), 1);
        // An activity started within the watch after the wake-up makes it count as the user
        // opening the app, so the queue stays at five entries.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The WakeUpManager thread decides once its watch ends; joining it makes sure the queue is
        // read after that decision.
        worker.join(10_000);
        assertFalse(worker.isAlive());
        assertEquals(5, new WakeUpStore(app).loadQueue().size());

        // The app goes to the background; the next alarm wakes it and nothing starts within 5 s.
        activity.pause().stop();
        // The second firing comes one 2-minute interval later and is the receiver's second intent.
        worker = fireAndFindWorker(Duration.ofMinutes(2), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        worker.join(10_000);
        assertFalse(worker.isAlive());
        // No activity started this time, so a sixth wake-up is recorded.
        assertEquals(6, new WakeUpStore(app).loadQueue().size());

        scheduler.cancel(4);
        assertTrue(scheduler.schedule(task(5, 1_000, 0)));
        // A one-shot task with 1 s latency lands at t0 + 61 minutes, far later than its latency,
        // which shows the recorded wake-ups pushing later alarms back.
        assertEquals(t0 + 61 * 60_000, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    /**
     * Takes a snapshot of the threads, advances the clock by wait, fires the next alarm, waits
     * until the receiver holds received intents, and then returns the WakeUpManager thread that
     * was not in the snapshot.
     */
    private Thread fireAndFindWorker(Duration wait, int received) throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        await(() -> TaskReceiver.received.size() == received);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("WakeUpManager") && !before.contains(thread)) {
                return thread;
            }
        }
        throw new AssertionError("WakeUpManager did not start");
    }
}
