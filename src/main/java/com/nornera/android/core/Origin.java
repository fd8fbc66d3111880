/*
 * The owner of an event bus subscription or keyed runnable, reported in the CrashInfo of its
 * failures. Owners implement it; CrashInfo compares origins with their equals and hashCode.
 */
package com.nornera.android.core;

public interface Origin {

}
