/*
 * Receives the create, upgrade and downgrade events that DatabaseWrapper forwards, with the
 * wrapper itself passed in.
 */
package com.nornera.android.core.private_;

public interface DatabaseListener
{
    void onCreate(final DatabaseWrapper db);

    void onUpgrade(final DatabaseWrapper db, int oldVersion, final int newVersion);

    void onDowngrade(final DatabaseWrapper db, int oldVersion, final int newVersion);
}
