package com.nornera.android.core.private_;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.support.annotation.Nullable;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.CancelableDelayedRunnable;
import com.nornera.android.core.util.Validator;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manager class to handle access to the database
 */
public class DatabaseManager
{

    /**
     * Seconds without use after which the idle runnable closes the database.
     */
    private static final int TIMEOUT_SECONDS = 60; // 1 minute

    private static final String TAG = Logger.getTag(DatabaseManager.class);

    private String name;
    private DatabaseWrapper database;
    /**
     * Counts open() calls that have not yet been matched by close(); it must not reach zero while
     * a caller is still using the database.
     */
    private final AtomicInteger referenceCount = new AtomicInteger();
    private WeakReference<Thread.UncaughtExceptionHandler> uncaughtHandler;

    /*
     * Tasks
     */

    private CancelableDelayedRunnable idleTimer;

    public DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Thread.UncaughtExceptionHandler uncaughtHandler)
    {
        // Stored globally so handleError can later delete the database file.
        CoreContext.setContext(context);
        this.name = name;
        this.database = new DatabaseWrapper(context, name, factory, version);
        if(uncaughtHandler != null)
        {
            this.uncaughtHandler = new WeakReference<>(uncaughtHandler);
        }
    }

    /**
     * Registers the listener notified when the database is created, upgraded or downgraded.
     */
    public void setCallbacks(DatabaseListener listener)
    {
        database.setCallbacks(listener);
    }

    protected int getTimeout()
    {
        return TIMEOUT_SECONDS;
    }

    @Nullable
    public synchronized DatabaseWrapper open()
    {
        try
        {
            // Prevent database transactions on the main thread that could lead to possible freeze ups
            Validator.notMainThread("Database methods should not be called on the main thread");

            // The count rises even when the open below throws, and the caller then receives null.
            referenceCount.incrementAndGet();
            // Open the database if it is not open yet, also after an error or the idle close
            if(!database.isOpen())
            {
                database.open();
            }

            if(idleTimer != null)
            {
                idleTimer.cancel();
            }

            // Each open restarts the 60-second idle countdown.
            idleTimer = new CancelableDelayedRunnable();
            idleTimer.schedule(closeRunnable, getTimeout(), TimeUnit.SECONDS);

            return database;
        }
        catch(Throwable throwable)
        {
            handleError(throwable);
        }

        return null;
    }

    public synchronized void close()
    {
        try
        {
            Validator.notMainThread("Database methods should not be called on the main thread");
            referenceCount.decrementAndGet();

            // The database itself is closed by the idle runnable
        }
        catch(Throwable throwable)
        {
            handleError(throwable);
        }
    }

    /**
     * Closes the database when no reference is held after {@link #getTimeout()} seconds of idleness.
     * It is rescheduled on every call to {@link #open()}.
     */
    private Runnable closeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                synchronized(DatabaseManager.this)
                {
                    Validator.notMainThread("Database methods should not be called on the main thread");
                    // Closes only if no one holds a reference; otherwise it waits for a later open
                    // to reschedule it.
                    if(referenceCount.intValue() == 0 && database != null && database.isOpen())
                    {
                        database.closeDatabase();
                    }
                }
            }
            catch(Throwable throwable)
            {
                handleError(throwable);
            }
        }
    };

    public synchronized void closeIfIdle()
    {
        try
        {
            Validator.notMainThread("Database methods should not be called on the main thread");
            if(referenceCount.intValue() == 0 && database != null && database.isOpen())
            {
                database.closeDatabase();
                // Cancel the idle task, the database is already closed
                synchronized(this)
                {
                    if(idleTimer != null)
                    {
                        idleTimer.cancel();
                    }
                }
            }
        }
        catch(Throwable throwable)
        {
            handleError(throwable);
        }
    }

    /*
     * Error Handling
     */

    public final void handleError(Throwable e)
    {
        // Only a database file that is corrupt or cannot be opened is deleted, so the store can start
        // again; any other error, such as a main-thread call or a locked database, keeps the data.
        try
        {
            if(database != null && database.isOpen())
            {
                database.closeDatabase();
                if(idleTimer != null)
                {
                    idleTimer.cancel();
                }
            }

            if(e instanceof SQLiteDatabaseCorruptException || e instanceof SQLiteCantOpenDatabaseException)
            {
                // Fails if no context was set; that failure goes to the uncaught handler instead.
                Context context = CoreContext.getContext();
                context.deleteDatabase(name);
            }

            notifyUncaughtException(e);
        }
        // If there is an exception handling the exception, then notify the uncaught handler
        catch(Throwable error)
        {
            notifyUncaughtException(error);
        }
    }

    private void notifyUncaughtException(Throwable throwable)
    {
        // Notify the uncaught exception handler if there is one registered
        if(uncaughtHandler != null)
        {
            Thread.UncaughtExceptionHandler handler = uncaughtHandler.get();

            if(handler != null)
            {
                // Report on the current thread
                handler.uncaughtException(Thread.currentThread(), throwable);
            }
        }
    }
}
