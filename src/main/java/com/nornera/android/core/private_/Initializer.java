package com.nornera.android.core.private_;

import android.content.Context;

/**
 * Hook that receives a Context and a RequestInfo through its single initialize method.
 */
public interface Initializer
{
    void initialize(Context context, RequestInfo info);
}
