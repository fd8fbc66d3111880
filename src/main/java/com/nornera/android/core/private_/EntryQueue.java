/*
 * Query helpers over maps of SchedulableTask keyed by getKey. filterDue copies matching tasks into
 * a new list, so removeAll can then delete them by key without changing the map while it is
 * iterated.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EntryQueue {

    public <T extends SchedulableTask> List<T> filterDue(@NonNull Map<String, T> collection, long deadline) {
        List<T> due = new ArrayList<>();
        Collection<T> values = collection.values();
        for (T task : values) {
            long triggerTime = task.getTriggerTime();
            // Inclusive: a task whose trigger time equals the deadline counts as due.
            if (triggerTime <= deadline) {
                due.add(task);
            }
        }
        return due;
    }

    @Nullable
    public <T extends SchedulableTask> T findEarliest(@NonNull Map<String, T> collection) {
        Collection<T> tasks = collection.values();
        // Collections.min throws on an empty collection, so an empty map yields null instead.
        if (tasks.isEmpty()) {
            return null;
        }
        return Collections.min(tasks);
    }

    public <T extends SchedulableTask> void removeAll(@NonNull Map<String, T> collection, @NonNull List<T> tasks) {
        for (T task : tasks) {
            // Keys already absent are ignored by Map.remove.
            collection.remove(task.getKey());
        }
    }

}
