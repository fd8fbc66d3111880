package com.nornera.android.core.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * A handler thread that takes care of properly handling the created thread.
 *
 */
public class WorkerThread {

  private final String threadName;
  private HandlerThread thread;
  private Handler handler;
  private boolean running;
  private Thread.UncaughtExceptionHandler exceptionHandler;

  /**
   * Creates a worker thread that has its own Looper
   *
   * @param threadName The name of the worker thread
   * @param exceptionHandler The handler for uncaught exceptions of the worker thread
   */
  public WorkerThread(String threadName, Thread.UncaughtExceptionHandler exceptionHandler) {
    this.threadName = threadName;
    this.exceptionHandler = exceptionHandler;
  }

  /**
   * Creates a worker thread that has its own Looper
   *
   * @param threadName The name of the worker thread
   */
  public WorkerThread(String threadName) {
    this.threadName = threadName;
  }

  public void start() {
    // Calling start again while running does nothing. After stop, a fresh HandlerThread is
    // created.
    if (!running) {
      thread = new HandlerThread(threadName);
      thread.start();
      // getLooper() blocks until the new thread has prepared its looper, so the handler is bound
      // to that thread.
      handler = new Handler(thread.getLooper());
      if (exceptionHandler != null) {
        thread.setUncaughtExceptionHandler(exceptionHandler);
      }
      running = true;
    }
  }

  public Handler getHandler() {
    return handler;
  }

  public Looper getLooper() {
    return handler.getLooper();
  }

  /**
   * Like the other post methods, this silently drops the runnable when the thread is not running.
   */
  public void postAtFront(Runnable runnable) {
    if (running) {
      handler.postAtFrontOfQueue(runnable);
    }
  }

  public void post(Runnable runnable) {
    if (running) {
      handler.post(runnable);
    }
  }

  public void postDelayed(Runnable runnable, long delayMillis, TimeUnit timeUnit) {
    if (running) {
      // The delay is converted so that callers can pass any unit. For example, 2 SECONDS becomes
      // 2000 ms.
      if (timeUnit != TimeUnit.MILLISECONDS) {
        delayMillis = timeUnit.toMillis(delayMillis);
      }
      handler.postDelayed(runnable, delayMillis);
    }
  }

  public void stop() {
    if (running) {
      running = false;
      // quit() discards any messages still pending, including delayed ones.
      thread.quit();
    }
  }

  public void reset() {
    // A running worker is stopped first, so its looper ends and posts wait for the next start.
    stop();
    thread = new HandlerThread(thread.getName());
    handler = null;
  }
}
