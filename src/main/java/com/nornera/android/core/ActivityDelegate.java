/*
 * The screen that NorneRaActivity hosts. The caller's FragmentFactory supplies the concrete one.
 */
package com.nornera.android.core;

import android.app.Fragment;

public abstract class ActivityDelegate extends Fragment {

    /**
     * Returns true when the delegate consumed the back press.
     */
    public abstract boolean handleBackPressed();

    public abstract void reportError(String tag, Throwable error);

}
