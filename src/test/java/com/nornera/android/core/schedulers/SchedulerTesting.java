package com.nornera.android.core.schedulers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Looper;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.annotations.SingletonInstance;
import com.nornera.android.core.private_.ActivityLifecycleDispatcher;
import com.nornera.android.core.private_.SdkPreferences;
import com.nornera.android.core.private_.TaskInfo;
import com.nornera.android.core.schedulers.alarm.AlarmHelper;
import com.nornera.android.core.schedulers.jobscheduler.JobSchedulerHelper;
import com.nornera.android.core.util.ExtrasBundle;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

/** Shared set-up of the scheduler tests: fresh singletons and preferences, and a bounded wait. */
public final class SchedulerTesting {

    public static final String ACTION = "com.nornera.test.TASK";

    private SchedulerTesting() {
    }

    /** Drops the scheduler singletons and stored preferences, and registers the test receiver. */
    public static Application reset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkPreferences.release(app);
        CoreContext.setContext(app);
        resetSingletons();
        TaskReceiver.received.clear();
        TaskJobService.received.clear();
        app.registerReceiver(new TaskReceiver(), new IntentFilter(ACTION));
        return app;
    }

    /** Clears the fields marked @SingletonInstance, as a new process would start. */
    public static void resetSingletons() throws Exception {
        for (Class<?> cls : new Class<?>[] {AlarmHelper.class, JobSchedulerHelper.class,
                ActivityLifecycleDispatcher.class}) {
            for (Field field : cls.getDeclaredFields()) {
                if (field.isAnnotationPresent(SingletonInstance.class)) {
                    field.setAccessible(true);
                    if (field.get(null) instanceof AtomicReference) {
                        ((AtomicReference<?>) field.get(null)).set(null);
                    } else {
                        field.set(null, null);
                    }
                }
            }
        }
    }

    public static TaskInfo task(int id, long latency, long interval) {
        return new TaskInfo.TaskInfoBuilder().setTaskId(id).setLatency(latency)
                .setInterval(interval).setPeriodic(interval > 0).setAction(ACTION)
                .setDescription("task " + id).setExtras(new ExtrasBundle().put("k", "v" + id))
                .setAlarmReceivingClass(TaskReceiver.class).setJobServiceClass(TaskJobService.class)
                .build();
    }

    /** A one-shot task whose alarm receiver and job service are both {@code handler}, or none. */
    public static TaskInfo task(int id, long latency, Class<?> handler) {
        return new TaskInfo.TaskInfoBuilder().setTaskId(id).setLatency(latency).setAction(ACTION)
                .setAlarmReceivingClass(handler).setJobServiceClass(handler).build();
    }

    /** Runs the main looper until the condition holds; work on other threads goes on meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000L);
        }
    }
}
