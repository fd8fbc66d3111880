/*
 * Holds string constants, one NAME per nested interface. Most are fully qualified names of classes
 * under the core package, which lets code refer to those classes by name as text.
 */
package com.nornera.android.core.private_;

@SuppressWarnings("unused")
public interface ClassNames
{
    interface OtherClassName
    {
        String NAME = "7OLmdmz8vjKtQQKjEuy0";
    }

    interface PermissionsManagerClass
    {
        String NAME = "com.nornera.android.core.permissions.PermissionsManager";
    }

    interface PrivacyProviderClass
    {
        String NAME = "com.nornera.android.core.privacy.SdkPrivacyProvider";
    }

    interface AlarmHelperClass
    {
        String NAME = "com.nornera.android.core.schedulers.alarm.AlarmHelper";
    }

    interface JobSchedulerHelperClass
    {
        String NAME = "com.nornera.android.core.schedulers.jobscheduler.JobSchedulerHelper";
    }

    interface TimeProviderClass
    {
        String NAME = "com.nornera.android.core.util.time.TimeProvider";
    }

    interface WakeUpDbClass
    {
        String NAME = "com.nornera.android.core.util.wakeup.WakeUpDb";
    }

    interface CyclicReloaderClass
    {
        String NAME = "com.nornera.android.core.config.CyclicReloader";
    }
}
