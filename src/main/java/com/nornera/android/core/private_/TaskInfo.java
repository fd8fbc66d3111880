/*
 * Holds one task's scheduling options; the constructor is private, so instances come only from
 * TaskInfoBuilder. The builder keeps each option in a boxed field that stays null until its setter
 * runs, and the constructor turns unset numbers into 0, unset flags into false, unset backoff
 * policy and network type into linear and any, and leaves unset strings, extras and classes null.
 * equals, hashCode and toString all cover the same fourteen fields, so two builders given the same
 * values build equal objects when their extras compare equal.
 */
package com.nornera.android.core.private_;

import android.support.annotation.IntDef;

import com.nornera.android.core.util.ExtrasBundle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Modelling class to encapsulate configuration parameters used by the {@link TaskScheduler} methods of this library. Can be created by its
 * inner {@link TaskInfoBuilder} class.
 *
 */
public class TaskInfo {

    /**
     * Values for setBackoffPolicy; BackoffPolicyDef lists them for lint only.
     */
    public static final int BACKOFF_POLICY_LINEAR = 0;
    public static final int BACKOFF_POLICY_EXPONENTIAL = 1;
    /**
     * Values for setNetworkType, listed in NetworkTypeDef; NETWORK_TYPE_ANY is used when none is
     * set.
     */
    public static final int NETWORK_TYPE_ANY = 0;
    public static final int NETWORK_TYPE_UNMETERED = 1;
    public static final int NETWORK_TYPE_NOT_ROAMING = 2;
    public static final int NETWORK_TYPE_CONNECTED = 3;

    /**
     * Each field is filled once by the constructor, and no method of this class changes it
     * afterwards.
     */
    private long interval;
    private long latency;
    private String action;
    private String description;
    private ExtrasBundle extras;
    /**
     * Defaults to 0 when unset, so tasks built without an id all share id 0.
     */
    private int taskId;
    private Class<?> alarmReceivingClass;
    private Class<?> jobServiceClass;
    /**
     * Has no IntDef, so any int passes through unchecked; defaults to 0.
     */
    private int alarmType;
    private int backoffPolicy;
    private boolean requiresCharging;
    private int networkType;
    private boolean periodic;
    private long maxExecutionDelay;

    private TaskInfo(TaskInfoBuilder builder) {
        // Unset builder values are null, and unboxing them would throw a NullPointerException, so
        // each one falls back to a default. Example: a builder given only setTaskId(7) yields
        // interval 0, latency 0, periodic false, requiresCharging false and backoff policy
        // BACKOFF_POLICY_LINEAR.
        this.interval = builder.interval != null ? builder.interval : 0;
        this.latency = builder.latency != null ? builder.latency : 0;
        // Reference values are assigned as they are; unset ones stay null and their getters return
        // null.
        this.action = builder.action;
        this.extras = builder.extras;
        this.taskId = builder.taskId != null ? builder.taskId : 0;
        this.alarmType = builder.alarmType != null ? builder.alarmType : 0;
        this.description = builder.description;
        this.alarmReceivingClass = builder.alarmReceivingClass;
        this.backoffPolicy = builder.backoffPolicy != null ? builder.backoffPolicy : BACKOFF_POLICY_LINEAR;
        this.networkType = builder.networkType != null ? builder.networkType : NETWORK_TYPE_ANY;
        this.periodic = builder.periodic != null ? builder.periodic : false;
        this.maxExecutionDelay = builder.maxExecutionDelay != null ? builder.maxExecutionDelay : 0;
        this.requiresCharging = builder.requiresCharging != null ? builder.requiresCharging : false;
        this.jobServiceClass = builder.jobServiceClass;
    }

    public long getInterval() {
        return interval;
    }

    public long getLatency() {
        return latency;
    }

    public String getAction() {
        return action;
    }

    public ExtrasBundle getExtras() {
        return extras;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getDescription() {
        return description;
    }

    public Class<?> getAlarmReceivingClass() {
        return alarmReceivingClass;
    }

    public int getBackoffPolicy() {
        return backoffPolicy;
    }

    public int getNetworkType() {
        return networkType;
    }

    public boolean isPeriodic() {
        return periodic;
    }

    public long getMaxExecutionDelay() {
        return maxExecutionDelay;
    }

    public boolean isRequiresCharging() {
        return requiresCharging;
    }

    public Class<?> getJobServiceClass() {
        return jobServiceClass;
    }

    public int getAlarmType() {
        return alarmType;
    }

    /**
     * Must compare the same fields that hashCode mixes, or equal objects could hash differently; a
     * new field has to be added to both.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TaskInfo taskInfo = (TaskInfo) o;

        if (interval != taskInfo.interval) {
            return false;
        }
        if (latency != taskInfo.latency) {
            return false;
        }
        if (taskId != taskInfo.taskId) {
            return false;
        }
        if (alarmType != taskInfo.alarmType) {
            return false;
        }
        if (backoffPolicy != taskInfo.backoffPolicy) {
            return false;
        }
        if (networkType != taskInfo.networkType) {
            return false;
        }
        if (periodic != taskInfo.periodic) {
            return false;
        }
        if (maxExecutionDelay != taskInfo.maxExecutionDelay) {
            return false;
        }
        if (requiresCharging != taskInfo.requiresCharging) {
            return false;
        }
        // Null-safe comparison: two nulls are equal, null against a value is not.
        if (action != null ? !action.equals(taskInfo.action) : taskInfo.action != null) {
            return false;
        }
        if (description != null ? !description.equals(taskInfo.description) : taskInfo.description != null) {
            return false;
        }
        if (extras != null ? !extras.equals(taskInfo.extras) : taskInfo.extras != null) {
            return false;
        }
        if (alarmReceivingClass != null ? !alarmReceivingClass.equals(taskInfo.alarmReceivingClass) : taskInfo.alarmReceivingClass != null) {
            return false;
        }
        // Once every other field has matched, this last comparison decides the result.
        return jobServiceClass != null ? jobServiceClass.equals(taskInfo.jobServiceClass) : taskInfo.jobServiceClass == null;

    }

    @Override
    public int hashCode() {
        // Folds each long into an int by xoring its high and low 32 bits. Example: interval
        // 4294967298 (2^32 + 2) has high half 1 and low half 2, giving 3.
        int result = (int) (interval ^ (interval >>> 32));
        // Each step multiplies the running value by 31 before adding the next field, so the same
        // values in different fields usually give different hashes.
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        result = 31 * result + taskId;
        result = 31 * result + (alarmReceivingClass != null ? alarmReceivingClass.hashCode() : 0);
        result = 31 * result + (alarmType);
        result = 31 * result + (backoffPolicy);
        result = 31 * result + (networkType);
        // Booleans count as 1 or 0.
        result = 31 * result + (periodic ? 1 : 0);
        result = 31 * result + (int) (maxExecutionDelay ^ (maxExecutionDelay >>> 32));
        result = 31 * result + (requiresCharging ? 1 : 0);
        result = 31 * result + (jobServiceClass != null ? jobServiceClass.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TaskInfo{" +
                "interval=" + interval +
                ", latency=" + latency +
                ", action='" + action + '\'' +
                ", description='" + description + '\'' +
                ", extras=" + extras +
                ", id=" + taskId +
                ", alarmReceivingClass=" + alarmReceivingClass +
                ", alarmType=" + alarmType +
                ", backoffPolicy=" + backoffPolicy +
                ", networkType=" + networkType +
                ", periodic=" + periodic +
                ", maxExecutionDelay=" + maxExecutionDelay +
                ", requiresCharging=" + requiresCharging +
                ", jobServiceClass=" + jobServiceClass +
                '}';
    }

    /**
     * SOURCE retention: lint checks annotated parameters, but nothing remains at run time, so
     * setBackoffPolicy still accepts any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BACKOFF_POLICY_LINEAR, BACKOFF_POLICY_EXPONENTIAL})
    public @interface BackoffPolicyDef {
    }

    /**
     * Same source-only check as BackoffPolicyDef, applied to setNetworkType.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NETWORK_TYPE_ANY, NETWORK_TYPE_UNMETERED, NETWORK_TYPE_NOT_ROAMING, NETWORK_TYPE_CONNECTED})
    public @interface NetworkTypeDef {
    }

    /**
     * Fields are boxed so that null can mean not set, which the TaskInfo constructor turns into
     * defaults.
     */
    public static class TaskInfoBuilder {
        private Long interval;
        private Long latency;
        private String action;
        private ExtrasBundle extras;
        private Integer taskId;
        private String description;
        private Class<?> alarmReceivingClass;
        private Class<?> jobServiceClass;
        private Integer backoffPolicy;
        private Integer networkType;
        private Boolean periodic;
        private Long maxExecutionDelay;
        private Boolean requiresCharging;
        private Integer alarmType;

        /**
         * Each setter stores its value and returns this builder for chaining; calling a setter
         * again overwrites the earlier value.
         */
        public TaskInfoBuilder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public TaskInfoBuilder setLatency(long latency) {
            this.latency = latency;
            return this;
        }

        public TaskInfoBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public TaskInfoBuilder setAlarmReceivingClass(Class<?> alarmReceivingClass) {
            this.alarmReceivingClass = alarmReceivingClass;
            return this;
        }

        public TaskInfoBuilder setExtras(ExtrasBundle extras) {
            this.extras = extras;
            return this;
        }

        public TaskInfoBuilder setTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public TaskInfoBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public TaskInfoBuilder setBackoffPolicy(@BackoffPolicyDef int backoffPolicy) {
            this.backoffPolicy = backoffPolicy;
            return this;
        }

        public TaskInfoBuilder setNetworkType(@NetworkTypeDef int networkType) {
            this.networkType = networkType;
            return this;
        }

        public TaskInfoBuilder setPeriodic(boolean periodic) {
            this.periodic = periodic;
            return this;
        }

        public TaskInfoBuilder setMaxExecutionDelay(long maxExecutionDelay) {
            this.maxExecutionDelay = maxExecutionDelay;
            return this;
        }

        public TaskInfoBuilder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public TaskInfoBuilder setJobServiceClass(Class<?> jobServiceClass) {
            this.jobServiceClass = jobServiceClass;
            return this;
        }

        public TaskInfoBuilder setAlarmType(int alarmType) {
            this.alarmType = alarmType;
            return this;
        }

        /**
         * Each call creates a new TaskInfo from the builder's current values; the builder can be
         * changed and built again without altering the primitive fields of instances already
         * built.
         */
        public TaskInfo build() {
            return new TaskInfo(this);
        }

    }
}
