/*
 * Process-wide debug switch, turned on by CoreLogConfig for the develop environment.
 */
package com.nornera.android.core.util;

public final class DebugFlags {

    private static volatile boolean enabled;

    private DebugFlags() {
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

}
