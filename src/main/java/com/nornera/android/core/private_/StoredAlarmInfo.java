package com.nornera.android.core.private_;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ExtrasBundle;

/**
 * Flattened, JSON-friendly copy of AlarmInfo. The receiver class is kept as its binary name and
 * the extras as a string map.
 */
public class StoredAlarmInfo implements JsonParseable
{
    private static final String TAG = Logger.getTag(StoredAlarmInfo.class);

    int code;

    String action;

    String receiverClass;

    String description;

    long latency;

    long interval;

    HashMap<String, String> extras;

    int alarmType;

    public StoredAlarmInfo()
    {
    }

    public StoredAlarmInfo(@NonNull JSONObject json) throws StorageException
    {
        this();
        parseFromJSON(json);
    }

    public StoredAlarmInfo(@NonNull AlarmInfo alarmInfo)
    {
        this.code = alarmInfo.getCode();
        this.action = alarmInfo.getAction();
        // The binary name, which Class.forName expects; for nested classes it differs from the
        // canonical name.
        this.receiverClass =
                        alarmInfo.getReceiverClass() != null ? alarmInfo.getReceiverClass()
                                        .getName() : null;
        this.description = alarmInfo.getDescription();
        this.latency = alarmInfo.getLatency();
        this.interval = alarmInfo.getInterval();
        this.extras = alarmInfo.getExtras() != null ? alarmInfo.getExtras().toHashMap() : null;
        this.alarmType = alarmInfo.getAlarmType();
    }

    /**
     * Rebuilds an AlarmInfo. If no class is stored, the receiver class is left null; if it cannot
     * be loaded, it is logged and left null rather than thrown.
     */
    public AlarmInfo toAlarmInfo()
    {
        ExtrasBundle bundle = null;
        Class<?> receiverClass = null;

        if (extras != null)
        {
            bundle = new ExtrasBundle(extras);
        }

        try
        {
            // Class.forName throws NullPointerException for a null name, so a missing class is
            // skipped.
            if (this.receiverClass != null)
            {
                receiverClass = Class.forName(this.receiverClass);
            }
        }
        catch (ClassNotFoundException e)
        {
            Log.e(TAG, "Could not find class " + this.receiverClass, e);
        }

        return new AlarmInfo.AlarmInfoBuilder().setCode(code)
                        .setInterval(interval)
                        .setLatency(latency)
                        .setAction(action)
                        .setDescription(description)
                        .setReceiverClass(receiverClass)
                        .setExtras(bundle)
                        .setAlarmType(alarmType)
                        .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws StorageException
    {
        StoredAlarmInfoJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws StorageException
    {
        return StoredAlarmInfoJson.toJson(this);
    }


}
