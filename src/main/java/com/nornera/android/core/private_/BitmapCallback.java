/*
 * Reports either a bitmap on success or a RequestException on failure.
 */
package com.nornera.android.core.private_;

import android.graphics.Bitmap;

public interface BitmapCallback
{
    public void onSuccess(Bitmap bitmap);

    public void onError(RequestException exception);
}
