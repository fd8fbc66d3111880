/*
 * Turns a StorageInfo into a property map. The database name is added only when non-null, the
 * version and before/after sizes and entry counts are always added, and an operation label is
 * chosen from the numeric status.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.util.CollectionUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps storage stats into a map
 */
public class CacheStatsMapper {
    public static Map<String, Serializable> toMap(StorageInfo storageInfo) {
        Map<String, Serializable> properties = new HashMap<>();

        CollectionUtils.putIfNonNull(properties, "storage_name", storageInfo.getDatabaseName());
        properties.put("storage_version", storageInfo.getStorageVersion());
        properties.put("size_before", storageInfo.getSizeBefore());
        properties.put("size_after", storageInfo.getSizeAfter());
        properties.put("entries_before", storageInfo.getEntriesBefore());
        properties.put("entries_after", storageInfo.getEntriesAfter());

        // Status 1 maps to insert, 2 to trim, 3 to dump, 4 to clean and 5 to trim_error; any other
        // value, including 0, leaves 'operation' out of the map rather than writing a default.
        switch (storageInfo.getStatus()) {
            case StorageInfo.STATUS_INSERT:
                properties.put("operation", "insert");
                break;
            case StorageInfo.STATUS_TRIM:
                properties.put("operation", "trim");
                break;
            case StorageInfo.STATUS_DUMP:
                properties.put("operation", "dump");
                break;
            case StorageInfo.STATUS_CLEAN:
                properties.put("operation", "clean");
                break;
            case StorageInfo.STATUS_TRIM_ERROR:
                properties.put("operation", "trim_error");
                break;
            default:
                break;
        }

        return properties;
    }
}
