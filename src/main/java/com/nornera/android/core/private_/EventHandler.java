package com.nornera.android.core.private_;

/**
 * Runs on the worker thread chosen by its subscription's thread key.
 */
public interface EventHandler<T extends Event> {

  /**
   * Handles an event.
   *
   * @param event The event to process.
   */
  void handle(T event);
}
