package com.nornera.android.core.private_;

/**
 * Marker interface for data dispatched to PayloadEventHandler instances.
 */
public interface EventData {
}
