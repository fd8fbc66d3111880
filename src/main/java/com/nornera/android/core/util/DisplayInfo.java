package com.nornera.android.core.util;

import android.content.Context;

/**
 * Display facts of the device, read once from the context's resources.
 */
public class DisplayInfo
{

    private final float density;

    public DisplayInfo( Context context )
    {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public float getDensity()
    {
        return density;
    }
}
