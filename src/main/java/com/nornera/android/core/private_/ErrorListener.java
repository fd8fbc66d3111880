/*
 * Callback through which the signer reports the Throwable that made it disable itself.
 */
package com.nornera.android.core.private_;

public interface ErrorListener {
    /**
     * Error callback
     * @param throwable error information
     */
    void onError(Throwable throwable);

}
