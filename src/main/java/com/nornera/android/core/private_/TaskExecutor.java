/*
 * Runs a Runnable now or under the delay, timeout and inline rules of TaskOptions.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

public interface TaskExecutor {

    void execute(@NonNull Runnable runnable);

    void execute(@NonNull Runnable runnable, @NonNull TaskOptions options);
}
