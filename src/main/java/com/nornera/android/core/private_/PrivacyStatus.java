package com.nornera.android.core.private_;

/**
 * The user's privacy state, handed in by the caller.
 */
public interface PrivacyStatus
{
    boolean isDataCollectionAllowed();

    String getStatus();
}
