package com.nornera.android.core.private_;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Queue of EventEntry items addressed by row id strings.
 */
public interface EventStorage
{

    int STORED = 1;
    int STORED_OVER_LIMIT = 2;
    int NOT_STORED = 3;

    /**
     * @hide
     */
    int enqueue(EventEntry eventEntry);

    /**
     * @hide
     */
    void trim();

    /**
     * @hide
     */
    void clear();

    /**
     * @hide
     */
    void removeByIds(List<String> ids);

    /**
     * @hide
     */
    void removeByTypes(List<String> entryTypes);

    /**
     * @hide
     */
    List<EventEntry> getItems(boolean deserialize);

    /**
     * @hide
     */
    List<EventEntry> find(List<String> ids);

    /**
     * Source-only marker restricting int values to the three store result constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            STORED,
            STORED_OVER_LIMIT,
            NOT_STORED
    })
    public @interface StoreResult
    {
    }
}
