package com.nornera.android.core.util;

/**
 * An interface without any methods that is used to identify some object.
 */
public interface Marker
{
}
