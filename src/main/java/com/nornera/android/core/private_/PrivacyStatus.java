package com.nornera.android.core.private_;

/**
 * The user's privacy state, handed in by the caller. isPrivacyRequired() answers true when data
 * collection is allowed.
 */
public interface PrivacyStatus
{
    boolean isPrivacyRequired();

    String getStatus();
}
