package com.nornera.android.core.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.Origin;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.WorkerThread;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An implementation of EventDispatcher backed by a fixed number of worker threads.
 * <p/>
 * The bus uses two worker threads. The first thread receives listener changes and dispatches
 * events. Work requests are bound to a thread key: the first time a key is seen it is assigned to
 * the next worker thread in a round robin fashion, and all later requests with the same key run
 * on that same thread, so they are processed serially.
 * <p/>
 * Keys registered with an exclusive thread run on their own thread instead.
 */

public class EventBus implements EventDispatcher, Thread.UncaughtExceptionHandler {

  @VisibleForTesting
  static final String LOG_TAG = Logger.getTag(EventBus.class);

  // An array of generic threads which will be used to run work requests.
  @VisibleForTesting
  final WorkerThread[] threads;
  private static final int THREAD_COUNT = 2;

  // Dedicated threads by key
  @VisibleForTesting
  final ConcurrentHashMap<String, WorkerThread> exclusiveThreads;

  // The map that keeps track of all category requests.  Assigns in a round robbin fashion.
  @VisibleForTesting
  final ConcurrentHashMap<String, Integer> threadAssignments;

  // Index of the next thread to assign
  private int nextThreadIndex;

  // A map of all listeners to events that bubble up through the dispatcher.
  @VisibleForTesting
  final Map<Class<? extends Event>, Set<Subscription>> listeners;

  // A pointer to the main event dispatcher thread.
  private final WorkerThread mainThread;

  // A reference to a logging class.
  private ExceptionLogger exceptionLogger;

  // Reference to the default event bus.
  private static AtomicReference<EventBus> INSTANCE =
    new AtomicReference<EventBus>();

  // If no event bus is present, initialize a new one.
  public static EventBus getInstance(Context context) {
    // compareAndSet lets only one racing caller install its bus; a losing caller's bus is dropped,
    // though its constructor has already run.
    EventBus instance = INSTANCE.get();
    if (instance == null) {
      INSTANCE.compareAndSet(null, new EventBus(context));
      instance = INSTANCE.get();
    }
    return instance;
  }

  // Called to disable the event bus.
  public static void shutdown() {
    EventBus instance = INSTANCE.get();
    if (instance != null) {
      instance.stopThreads();
    }
    // Clears the reference only if no other bus replaced it in the meantime; a later getInstance
    // builds a new bus.
    INSTANCE.compareAndSet(instance, null);
  }

  private EventBus(Context context) {
    CoreContext.setContext(context);
    this.threads = new WorkerThread[THREAD_COUNT];
    for (int i = 0; i < THREAD_COUNT; i++) {
      this.threads[i] = new WorkerThread("EventStreamThread" + i, this);
    }
    // Listener changes and dispatch run on thread 0, which also serves round robin keys, so
    // listeners is touched on one thread only and needs no locking.
    this.mainThread = this.threads[0];
    this.exclusiveThreads = new ConcurrentHashMap<>();
    this.threadAssignments = new ConcurrentHashMap<>();
    this.nextThreadIndex = 0;
    this.listeners = new HashMap<>();
  }

  @Override
  public void setExceptionLogger(ExceptionLogger exceptionLogger) {
    this.exceptionLogger = exceptionLogger;
  }

  @Override
  public synchronized void startThreads() {
    for (WorkerThread thread : threads) {
      thread.start();
    }

    for (WorkerThread thread : exclusiveThreads.values()) {
      thread.start();
    }
  }

  @Override
  public void addListener(final Class<? extends Event> eventClass,
                          final Subscription subscription) {
    mainThread.post(new Runnable() {
      @Override
      public void run() {
        Set<Subscription> subscriptions = listeners.get(eventClass);

        if (subscriptions == null) {
          subscriptions = new HashSet<>();
          listeners.put(eventClass, subscriptions);
        }
        subscriptions.add(subscription);
      }
    });
  }

  @Override
  public void removeListener(final Class<? extends Event> eventClass,
                             final Subscription subscription) {
    mainThread.post(new Runnable() {
      @Override
      public void run() {
        Collection<Subscription> subscriptions = listeners.get(eventClass);

        if (subscriptions == null) {
          return;
        }

        subscriptions.remove(subscription);

        if (subscriptions.isEmpty()) {
          listeners.remove(eventClass);
        }
      }
    });
  }

  @Override
  public synchronized void createExclusiveThread(@NonNull String key) {
    // Synchronized, so two concurrent callers for one key cannot both create a thread.
    if (!exclusiveThreads.containsKey(key)) {
      WorkerThread thread = new WorkerThread("EventStreamExclusiveThread", this);
      // Started at once, unlike the pooled threads which wait for startThreads.
      thread.start();
      exclusiveThreads.put(key, thread);
    }
  }

  @Override
  public void dispatchEvent(final Event event) {
    mainThread.post(new Runnable() {
      @Override
      public void run() {
        Class cls = event.getClass();
        if (listeners.containsKey(cls)) {
          // A class with no listeners is dropped without error.
          for (Subscription subscription : listeners.get(cls)) {
            EventHandler handler = subscription.getHandler();
            WorkerThread thread = getThreadFor(subscription);
            thread.post(createEventRunnable(handler, subscription.getOrigin(), event));
          }
        }
      }
    });
  }

  @Override
  public void dispatchEventToListeners(final Event event,
                                       final Collection<? extends Subscription> subscriptions) {
    mainThread.post(new Runnable() {
      @Override
      public void run() {
        // The set merges duplicates, so a subscription both passed in and registered is handled
        // once.
        Set<Subscription> total = new HashSet<>(subscriptions);
        Class cls = event.getClass();
        if (listeners.containsKey(cls)) {
          total.addAll(listeners.get(cls));
        }

        for (Subscription subscription : total) {
          EventHandler handler = subscription.getHandler();
          WorkerThread thread = getThreadFor(subscription);
          thread.post(createEventRunnable(handler, subscription.getOrigin(), event));
        }
      }
    });
  }

  @Override
  public void dispatchData(final EventData data,
                           final Collection<? extends Subscription> subscriptions) {
    mainThread.post(new Runnable() {
      @Override
      public void run() {
        for (Subscription subscription : subscriptions) {
          if (subscription != null) {
            WorkerThread thread = getThreadFor(subscription);
            // Fails with ClassCastException if the handler is not a PayloadEventHandler.
            PayloadEventHandler handler = (PayloadEventHandler) subscription.getHandler();

            thread.post(createDataRunnable(handler, subscription.getOrigin(), data));
          }
        }
      }
    });
  }

  @Override
  public void runOnThread(@NonNull final String threadKey, @NonNull final Origin origin,
                          @NonNull final Runnable run) {
    getThread(threadKey).post(new Runnable() {
      @Override
      public void run() {
        try {
          run.run();
        } catch (Throwable throwable) {
          // Failures become CrashInfo events, dispatched back through the bus instead of killing
          // the worker thread.
          EventBus.this.dispatchEvent(new CrashInfo(Thread.currentThread(), throwable, origin));
        }
      }
    });
  }

  @Override
  public synchronized WorkerThread getThread(@NonNull String threadKey) {
    if (exclusiveThreads.containsKey(threadKey)) {
      return exclusiveThreads.get(threadKey);
    }

    WorkerThread thread;
    if (threadAssignments.containsKey(threadKey)) {
      int index = threadAssignments.get(threadKey);
      thread = threads[index % THREAD_COUNT];
    } else {
      // Synchronized, so concurrent first calls for new keys each take their own index. With
      // two threads, keys alternate 0, 1, 0, 1.
      threadAssignments.put(threadKey, nextThreadIndex);
      thread = threads[(nextThreadIndex++) % THREAD_COUNT];
    }

    return thread;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    // Without a logger set, uncaught exceptions are swallowed.
    if (exceptionLogger != null) {
      exceptionLogger.logException(LOG_TAG, throwable);
    }
  }

  private WorkerThread getThreadFor(Subscription subscription) {
    return getThread(subscription.getThreadKey());
  }

  private <T extends Event, U extends EventData> Runnable createDataRunnable(
      @NonNull final PayloadEventHandler<T, U> handler,
      @NonNull final Origin origin,
      final U data) {
    return new Runnable() {
      @Override
      public void run() {
        try {
          handler.handleData(data);
        } catch (Throwable throwable) {
          EventBus.this.dispatchEvent(new CrashInfo(Thread.currentThread(), throwable, origin));
        }
      }
    };
  }

  private <T extends Event> Runnable createEventRunnable(final EventHandler<T> handler,
                                                         @NonNull final Origin origin,
                                                         final T event) {
    return new Runnable() {
      @Override
      public void run() {
        try {
          handler.handle(event);
        } catch (Throwable throwable) {
          EventBus.this.dispatchEvent(new CrashInfo(Thread.currentThread(), throwable, origin));
        }
      }
    };
  }

  /**
   * Stops all worker threads, including the exclusive ones.
   */
  private void stopThreads() {
    for (WorkerThread thread : threads) {
      thread.stop();
    }

    for (WorkerThread thread : exclusiveThreads.values()) {
      thread.stop();
    }
  }

}
