package com.nornera.android.core.private_;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Queue of EventEntry items addressed by uuid strings.
 */
public interface TaskQueue
{

    int STATE_ONE = 1;
    int STATE_TWO = 2;
    int STATE_THREE = 3;

    /**
     * @hide
     */
    int enqueue(EventEntry eventEntry);

    /**
     * @hide
     */
    void flush();

    /**
     * @hide
     */
    void clear();

    /**
     * @hide
     */
    void add(List<String> uuids);

    /**
     * @hide
     */
    void remove(List<String> uuids);

    /**
     * @hide
     */
    List<EventEntry> getItems(boolean b);

    /**
     * @hide
     */
    List<EventEntry> find(List<String> uuids);

    /**
     * Source-only marker restricting int values to the three STATE constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            STATE_ONE,
            STATE_TWO,
            STATE_THREE
    })
    public @interface Marker
    {
    }
}
