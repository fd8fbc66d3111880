package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.Origin;
import com.nornera.android.core.util.WorkerThread;

import java.util.Collection;

/**
 * Interface that represents a simple {@link EventDispatcher} model. An EventDispatcher is
 * responsible for forwarding 'events' (which encapsulate data) between different {@link Thread}s.
 * <p/>
 * The event dispatcher uses a fixed number of threads to process all incoming events.  All
 * requests with the same key will be processed on the same worker thread to ensure serial
 * execution of work requests of the same key.
 * <p/>
 * Additionally, exclusive threads may be created to handle the load of particularly sensitive work
 * loads.
 */
public interface EventDispatcher {

  /**
   * Starts the pooled threads and any exclusive threads already created.
   */
  void startThreads();

  void setExceptionLogger(ExceptionLogger exceptionLogger);

  /**
   * Adds an additional listener to the message bus.  Once added, the subscription receives all
   * events of the given class.
   */
  void addListener(Class<? extends Event> eventClass, Subscription subscription);

  /**
   * Removes a listener for the given event class from the message bus.
   */
  void removeListener(Class<? extends Event> eventClass, Subscription subscription);

  /**
   * Creates a dedicated worker thread for the given key, unless one exists already.  Work
   * requested with that key will run on it.
   */
  void createExclusiveThread(@NonNull String threadKey);

  /**
   * Dispatches an event to all listeners registered for its class.
   *
   * @param event The event to process.
   */
  void dispatchEvent(Event event);

  /**
   * Like Dispatch event above, this method dispatches an event, however, it also accepts additional
   * listeners which are not registered on the bus but WILL receive this event.
   *
   * @param event         The event to Distribute
   * @param subscriptions A list of listeners to all receive this event
   */

  void dispatchEventToListeners(Event event, Collection<? extends Subscription> subscriptions);

  /**
   * Dispatches data to the given subscriptions, whose handlers must be PayloadEventHandler
   * instances.  Each one runs on the thread for its subscription's key.
   *
   * @param data          Data to Distribute
   * @param subscriptions The listeners to receive the data.
   */
  void dispatchData(EventData data, Collection<? extends Subscription> subscriptions);

  /**
   * Allows a runnable job to be placed on a category thread.  If an exception is thrown, it is
   * dispatched as a crash event.
   *
   * @param threadKey - The category to run a runnable on.
   * @param origin    - The origin reported when the runnable fails.
   * @param runnable  - The work to be performed on the dispatchers worker threads.
   */
  void runOnThread(@NonNull String threadKey, @NonNull Origin origin,
                   @NonNull Runnable runnable);

  /**
   * Gets the worker thread for the given key, assigning one if needed.
   */
  WorkerThread getThread(@NonNull String threadKey);
}
