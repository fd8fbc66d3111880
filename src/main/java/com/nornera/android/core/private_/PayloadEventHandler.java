package com.nornera.android.core.private_;

/**
 * Handler that receives both typed events and payloads sent through dispatchData.
 */
public interface PayloadEventHandler<T extends Event, U extends EventData> extends EventHandler<T> {

  /**
   * Handles a data event.
   *
   * @param eventData The data to handle.
   */
  void handleData(U eventData);
}
