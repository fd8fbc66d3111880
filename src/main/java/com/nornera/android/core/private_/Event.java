/*
 * Marker for events; EventBus routes each one by its runtime class.
 */
package com.nornera.android.core.private_;

public interface Event {

}
