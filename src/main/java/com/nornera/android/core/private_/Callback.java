/*
 * Reports a typed result on success or a DataException on failure.
 */
package com.nornera.android.core.private_;

public interface Callback<G>
{
    public void onSuccess(G result);

    public void onError(DataException exception);
}
