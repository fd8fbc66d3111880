/*
 * Persists a last-update timestamp through PersistentModel, restoring it on construction and
 * clearing it along with subclass state; subclasses supply resetState for their own fields.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.log.Logger;

import org.json.JSONObject;

public abstract class LastUpdateRecord extends PersistentModel
{

    public static final String logTag = Logger.getTag( LastUpdateRecord.class );

    private static final long serialVersionUID = -7908965762669227298L;
    private static final boolean persistable = true;

    // Config attributes
    public long lastUpdateTs;

    // ====================================================================
    // |||||||||                CONSTRUCTOR AND RESET                |||||||
    // ====================================================================

    {
        // The initializer block runs after the super constructor returns and before restore, so
        // resetState puts subclass fields in a known state before stored values are loaded.
        resetState();
    }

    // Constructor
    public LastUpdateRecord( Context context, int version )
    {
        super( version, LastUpdateRecord.persistable );
        restore( context );
    }

    public abstract void resetState();

    @Override
    public boolean clear( Context context )
    {
        // In-memory values are reset only when the stored copy was actually cleared.
        boolean result = super.clear( context );
        if (result) {
            lastUpdateTs = 0;
            resetState();
        }
        return result;
    }

    @Override
    public void parseFromJSON( JSONObject json ) throws StorageException
    {
        LastUpdateRecordJson.fromJson( this, json );
    }

    @Override
    public JSONObject parseToJSON() throws StorageException
    {
        return LastUpdateRecordJson.toJson( this );
    }
}
