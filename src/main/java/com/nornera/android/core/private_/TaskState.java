/*
 * Lifecycle states of a task: inactive, running, finished or canceled.
 */
package com.nornera.android.core.private_;

public enum TaskState
{
    INACTIVE, RUNNING, FINISHED, CANCELED
}
