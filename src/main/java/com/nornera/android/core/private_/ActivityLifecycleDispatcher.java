/*
 * Fans the application's activity lifecycle callbacks out to any number of listeners through one
 * lazily created instance. getInstance builds the dispatcher and registers it with the application
 * on its first call, so a listener added through it hears every event that follows. Each callback
 * walks the listener list in the order listeners were added and passes the same arguments on
 * unchanged. Because the list is copy-on-write, a listener added or removed during a callback
 * changes only later events, not the loop already running.
 */
package com.nornera.android.core.private_;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.annotations.SingletonInstance;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers once with the application for activity lifecycle callbacks and passes each one on to
 * its listeners.
 */
public class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks
{
    /**
     * Null until the first getInstance call. It is read and written only inside getInstance, which
     * holds the class lock.
     */
    @SingletonInstance
    private static ActivityLifecycleDispatcher instance;

    private final CopyOnWriteArrayList<ActivityLifecycleListener> listeners =
                    new CopyOnWriteArrayList<>();

    /**
     * Created and registered with the application of CoreContext on first use.
     */
    public static synchronized ActivityLifecycleDispatcher getInstance()
    {
        if (instance == null)
        {
            // The cast needs CoreContext.getContext() to return the Application object itself. Any
            // other Context type throws ClassCastException on the next line.
            instance = new ActivityLifecycleDispatcher();
            ((Application) CoreContext.getContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(ActivityLifecycleListener listener)
    {
        // addIfAbsent compares with equals, so adding the same listener twice is a no-op and it is
        // still called once per event.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(ActivityLifecycleListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // Each loop runs over a snapshot of the list. An exception thrown by one listener stops
        // the listeners after it for this event, and the same holds in every callback below.
        for (ActivityLifecycleListener listener : listeners)
        {
            listener.onCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        for (ActivityLifecycleListener listener : listeners)
        {
            listener.onStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        for (ActivityLifecycleListener listener : listeners)
        {
            listener.onResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        for (ActivityLifecycleListener listener : listeners)
        {
            listener.onPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        for (ActivityLifecycleListener listener : listeners)
        {
            listener.onStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        for (ActivityLifecycleListener listener : listeners)
        {
            listener.onSaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        for (ActivityLifecycleListener listener : listeners)
        {
            listener.onDestroyed(activity);
        }
    }

    public interface ActivityLifecycleListener
    {
        void onCreated(Activity activity, Bundle savedInstanceState);

        void onStarted(Activity activity);

        void onResumed(Activity activity);

        void onPaused(Activity activity);

        void onStopped(Activity activity);

        void onSaveInstanceState(Activity activity, Bundle outState);

        void onDestroyed(Activity activity);
    }
}
