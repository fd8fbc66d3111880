/*
 * Robolectric tests of EventBus. They cover listeners matched by exact event class, per-key
 * handler threads, exclusive threads, and payload dispatch. They also check that failing handlers
 * or keyed work become CrashInfo events, and that uncaught errors on a worker thread reach the
 * exception logger. setUp takes the shared instance and starts its threads. tearDown shuts it
 * down, so each test gets a new bus. drain dispatches a Barrier on a key and waits for it, so
 * everything dispatched earlier on that key has been handled before the test asserts.
 */
package com.nornera.android.core.private_;

import static java.util.Arrays.asList;
import static java.util.Collections.nCopies;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.CoreLogConfig;
import com.nornera.android.core.Origin;
import com.nornera.android.core.util.WorkerThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

  static class Ping implements Event {
  }

  /**
   * A subclass of Ping, used to show that dispatch matches the exact class only.
   */
  static class SubPing extends Ping {
  }

  static class Barrier implements Event {
  }

  static class Payload implements EventData {
  }

  // Records what it handles and on which thread.
  static class Recorder implements PayloadEventHandler<Ping, Payload> {
    /**
     * Copy-on-write because bus threads add to these lists while the test thread reads them.
     */
    final List<Object> got = new CopyOnWriteArrayList<>();
    final List<Thread> threads = new CopyOnWriteArrayList<>();

    @Override
    public void handle(Ping event) {
      got.add(event);
      threads.add(Thread.currentThread());
    }

    @Override
    public void handleData(Payload data) {
      got.add(data);
      threads.add(Thread.currentThread());
    }
  }

  private final Origin origin = new Origin() {
  };
  private EventBus bus;

  @Before
  public void setUp() {
    bus = EventBus.getInstance(RuntimeEnvironment.getApplication());
    bus.startThreads();
  }

  @After
  public void tearDown() {
    EventBus.shutdown();
    CoreContext.reset();
  }

  // Returns once the dispatch thread and the key's thread have run all that was posted before.
  private void drain(String key) throws InterruptedException {
    // The Barrier is handled on the key's thread after the events dispatched before it, so the
    // latch opening means those events are done. Barrier listeners from earlier drains only count
    // down latches that are already open.
    CountDownLatch done = new CountDownLatch(1);
    bus.addListener(Barrier.class, new Subscription<Barrier>(origin, key, e -> done.countDown()));
    bus.dispatchEvent(new Barrier());
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }

  private Thread threadOf(String key) {
    // The Java thread behind the key's WorkerThread looper, used to compare where handlers ran.
    return bus.getThread(key).getLooper().getThread();
  }

  private static void await(CountDownLatch latch) throws InterruptedException {
    assertTrue(latch.await(10, TimeUnit.SECONDS));
  }

  @Test
  public void dispatchEventReachesListenersInOrderOnTheirKeyThreadUntilRemoved() throws Exception {
    assertSame(bus, EventBus.getInstance(RuntimeEnvironment.getApplication()));
    Recorder a = new Recorder();
    Recorder b = new Recorder();
    Subscription<Ping> subA = new Subscription<>(origin, "a", a);
    bus.addListener(Ping.class, subA);
    bus.addListener(Ping.class, new Subscription<>(origin, "b", b));
    Ping p1 = new Ping();
    Ping p2 = new Ping();
    Ping p3 = new Ping();

    bus.dispatchEvent(p1);
    bus.dispatchEvent(new SubPing());   // matched on the exact class: no Ping listener gets it
    bus.dispatchEvent(p2);
    // Removed before p3, so a gets p1 and p2 while b gets all three.
    bus.removeListener(Ping.class, subA);
    bus.dispatchEvent(p3);
    drain("a");
    drain("b");

    assertEquals(asList(p1, p2), a.got);
    assertEquals(asList(p1, p2, p3), b.got);
    assertEquals(nCopies(2, threadOf("a")), a.threads);
    assertEquals(nCopies(3, threadOf("b")), b.threads);
    assertNotEquals(threadOf("a"), threadOf("b"));
  }

  @Test
  public void dispatchEventToListenersAddsSubscriptionsForOneEventOnly() throws Exception {
    Recorder registered = new Recorder();
    Recorder extra = new Recorder();
    Subscription<Ping> sub = new Subscription<>(origin, "a", registered);
    bus.addListener(Ping.class, sub);
    Ping p1 = new Ping();
    Ping p2 = new Ping();

    // sub is both registered and passed: it gets p1 once
    bus.dispatchEventToListeners(p1, asList(sub, new Subscription<>(origin, "a", extra)));
    bus.dispatchEvent(p2);
    drain("a");

    assertEquals(asList(p1, p2), registered.got);
    // The extra subscription is used for p1 only. It is never registered, so it misses p2.
    assertEquals(singletonList(p1), extra.got);
  }

  @Test
  public void dispatchDataHandsPayloadToPayloadHandlersOnTheirKeyThread() throws Exception {
    Recorder handler = new Recorder();
    Payload data = new Payload();

    // The null entry in the list does not stop the payload from reaching the other subscription.
    bus.dispatchData(data, asList(null, new Subscription<>(origin, "b", handler)));
    drain("b");

    assertEquals(singletonList(data), handler.got);
    assertEquals(singletonList(threadOf("b")), handler.threads);
  }

  @Test
  public void runOnThreadRunsKeyedWorkAndExclusiveKeysGetTheirOwnThread() throws Exception {
    // A second create for the same key keeps the first thread.
    bus.createExclusiveThread("solo");
    WorkerThread solo = bus.getThread("solo");
    bus.createExclusiveThread("solo");
    assertSame(solo, bus.getThread("solo"));
    List<Thread> soloRan = new CopyOnWriteArrayList<>();
    List<Thread> keyRan = new CopyOnWriteArrayList<>();
    // Three runs: one on solo and two on k.
    CountDownLatch done = new CountDownLatch(3);

    bus.runOnThread("solo", origin, () -> {
      soloRan.add(Thread.currentThread());
      done.countDown();
    });
    for (int i = 0; i < 2; i++) {
      bus.runOnThread("k", origin, () -> {
        keyRan.add(Thread.currentThread());
        done.countDown();
      });
    }
    await(done);

    assertEquals(singletonList(threadOf("solo")), soloRan);
    assertEquals(nCopies(2, threadOf("k")), keyRan);
    // pooled keys alternate over the two threads; the exclusive key is on neither
    assertNotEquals(threadOf("k"), threadOf("k2"));
    // k and k3 share a thread and k2 is on the other one, as alternation over two pooled threads
    // gives.
    assertEquals(threadOf("k"), threadOf("k3"));
    assertFalse(asList(threadOf("k"), threadOf("k2")).contains(threadOf("solo")));
  }

  @Test
  public void shutdownStopsAllThreadsAndTheNextGetInstanceBuildsANewBus() throws Exception {
    bus.createExclusiveThread("solo");
    Thread pooled = threadOf("k");
    Thread solo = threadOf("solo");

    EventBus.shutdown();
    // Waits up to 10 seconds for each thread to end after shutdown.
    pooled.join(10000);
    solo.join(10000);

    assertFalse(pooled.isAlive());
    assertFalse(solo.isAlive());
    // After shutdown, getInstance builds a new bus rather than returning the old one.
    assertNotSame(bus, EventBus.getInstance(RuntimeEnvironment.getApplication()));
  }

  @Test
  public void failuresOfHandlersAndKeyedWorkAreDispatchedAsCrashInfo() throws Exception {
    List<CrashInfo> crashes = new CopyOnWriteArrayList<>();
    // One failure each from a handler, a payload handler and a runnable.
    CountDownLatch three = new CountDownLatch(3);
    bus.addListener(CrashInfo.class, new Subscription<CrashInfo>(origin, "crash", crash -> {
      crashes.add(crash);
      three.countDown();
    }));
    // A separate origin for each source, so each CrashInfo can be matched to the work that failed.
    Origin handlerOrigin = new Origin() {
    };
    Origin dataOrigin = new Origin() {
    };
    Origin runOrigin = new Origin() {
    };
    RuntimeException handlerFailure = new RuntimeException("handler");
    RuntimeException dataFailure = new RuntimeException("data");
    // An Error rather than an exception, showing that runOnThread reports an Error as a CrashInfo
    // too.
    Error runFailure = new Error("run");

    bus.addListener(Ping.class, new Subscription<Ping>(handlerOrigin, "a", e -> {
      throw handlerFailure;
    }));
    bus.dispatchEvent(new Ping());
    bus.dispatchData(new Payload(), singletonList(new Subscription<>(dataOrigin, "b", new Recorder() {
      @Override
      public void handleData(Payload data) {
        throw dataFailure;
      }
    })));
    bus.runOnThread("c", runOrigin, () -> {
      throw runFailure;
    });
    await(three);

    assertEquals(3, crashes.size());
    // The three crashes can arrive in any order, so each is matched by its throwable and compared
    // with the CrashInfo expected for its key thread and origin.
    for (CrashInfo crash : crashes) {
      if (crash.getThrowable() == handlerFailure) {
        assertEquals(new CrashInfo(threadOf("a"), handlerFailure, handlerOrigin), crash);
      } else if (crash.getThrowable() == dataFailure) {
        assertEquals(new CrashInfo(threadOf("b"), dataFailure, dataOrigin), crash);
      } else {
        assertEquals(new CrashInfo(threadOf("c"), runFailure, runOrigin), crash);
      }
    }
  }

  @Test
  public void uncaughtErrorOnAWorkerThreadReachesTheExceptionLogger() throws Exception {
    List<Object> logged = new CopyOnWriteArrayList<>();
    CountDownLatch done = new CountDownLatch(1);
    // The logger receives the tag, the throwable and the level, which the test records in that
    // order.
    bus.setExceptionLogger(new ExceptionLogger((tag, throwable, level) -> {
      logged.addAll(asList(tag, throwable, level));
      done.countDown();
    }));
    Error failure = new Error("uncaught");

    // Posted straight onto the WorkerThread, not through runOnThread. The Error is logged under
    // EventBus.LOG_TAG at ERROR level.
    bus.getThread("k").post(() -> {
      throw failure;
    });
    await(done);

    assertEquals(asList(EventBus.LOG_TAG, failure, CoreLogConfig.Level.ERROR), logged);
  }
}
