/*
 * Pairs an event handler with the origin reported when it throws and with the thread key EventBus
 * uses to pick its worker thread, so deliveries sharing a key run serially.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.Origin;

public class Subscription<EventType extends Event> {

  private final Origin origin;
  private final String threadKey;
  private final EventHandler<EventType> handler;

  public Subscription(@NonNull Origin origin,
           @NonNull String threadKey,
           @NonNull EventHandler<EventType> handler) {
    this.origin = origin;
    this.threadKey = threadKey;
    this.handler = handler;
  }

  public Origin getOrigin() {
    return this.origin;
  }

  public String getThreadKey() {
    return this.threadKey;
  }

  public EventHandler<EventType> getHandler() {
    return this.handler;
  }
}
