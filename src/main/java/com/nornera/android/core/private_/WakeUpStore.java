/*
 * Saves the wake-up stamp queue in a preferences section as a queue of decimal strings, and
 * rebuilds a concurrent queue of Longs from it.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.core.CoreContext;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WakeUpStore
{
    private static final String WAKE_UP_QUEUE_KEY = "wake_up_queue";

    public WakeUpStore(Context context)
    {
        CoreContext.setContext(context);
    }

    public void saveQueue(Queue<Long> queue)
    {
        Queue<String> data = new LinkedList<>();
        for (Long item : queue) {
            // Each Long is stored as its decimal string, e.g. 4660000 becomes "4660000".
            data.add(String.valueOf(item));
        }
        getDb().putQueue(WAKE_UP_QUEUE_KEY, data).commit();
    }

    public Queue<Long> loadQueue()
    {
        Queue<Long> queue = new ConcurrentLinkedQueue<>();
        // A missing key yields the empty default, so a fresh install loads an empty queue; an
        // entry that is not a valid long makes Long.parseLong throw a NumberFormatException out of
        // loadQueue.
        Queue<String> data = getDb().getQueue(WAKE_UP_QUEUE_KEY, new LinkedList<String>());
        for (String item : data) {
            queue.add(Long.parseLong(item));
        }
        return queue;
    }

    @NonNull
    private SdkPreferences.PreferenceSection getDb()
    {
        try {
            return SdkPreferences.getInstance(CoreContext.getContext())
                    .getSection("com.nornera.android.core.util.wakeup.WakeUpDb");
        } catch (IllegalArgumentException e) {
            return SdkPreferences.getInstance(CoreContext.getContext())
                    .getSection("com.nornera.android.core.util.wakeup.WakeUpDb");
        }
    }
}
