/*
 * Keeps SDK log entries in a private SQLite table and can export them as text on external storage.
 * One lazily created instance owns the DatabaseManager, which is also reached from
 * LoggerInsertBlock and LoggerErrorHandler. The instance is also the database callback target, so
 * it creates or rebuilds the table on version changes. Reads sort entries newest first. dumpToFile
 * writes them to a fixed file until a byte limit is reached.
 */
package com.nornera.android.core.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.nornera.android.core.private_.DatabaseListener;
import com.nornera.android.core.private_.DatabaseManager;
import com.nornera.android.core.private_.DatabaseWrapper;
import com.nornera.android.core.private_.Task;
import com.nornera.android.core.private_.ThreadPools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileLogger implements DatabaseListener {

    private static volatile FileLogger instance;

    private static final String TAG = Logger.getTag(FileLogger.class);

    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "entries";

    /**
     * The database file name is kept as given, and only this class uses it.
     */
    private static final String dbName = "nornera_eoitnhdentuiolceaoafdsfasueid";

    private static final String LOG_FILE_NAME = "sdk_logs";

    private static final String COL_ID = "_id";

    private static final String COL_DATE = "date";

    private static final String COL_MESSAGE = "message";

    /**
     * The date column holds epoch milliseconds, written by LoggerInsertBlock, and the id is
     * assigned by SQLite.
     */
    private static final String DB_CREATE_QUERY =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_DATE + " INTEGER, "
                    + COL_MESSAGE + " TEXT);";

    /**
     * The manager is shared with LoggerInsertBlock and LoggerErrorHandler in this package. They
     * open and close it around their own work.
     */
    DatabaseManager databaseManager;

    @SuppressLint("SimpleDateFormat")
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss.SSS");

    private FileLogger(Context context, Thread.UncaughtExceptionHandler handler) {
        databaseManager =
                new DatabaseManager(context, dbName, null, DB_VERSION, handler);
        databaseManager.setCallbacks(this);
    }

    static FileLogger getInstance(Context context) {
        if (instance == null) {
            synchronized (FileLogger.class) {
                if (instance == null) {
                    // The handler given to the manager rethrows any database error as a
                    // RuntimeException.
                    instance = new FileLogger(
                            context,
                            new Thread.UncaughtExceptionHandler() {
                                @Override
                                public void uncaughtException(Thread t, Throwable e) {
                                    throw new RuntimeException(e); // crash when errors occur on database
                                }
                            });
                }
            }
        }

        return instance;
    }

    /**
     * The schema callbacks run inside DatabaseManager.open, which serializes them. They take no
     * lock on this instance, which LoggerInsertBlock holds while it waits for the manager.
     */
    @Override
    public void onCreate(DatabaseWrapper db) {
        try {
            // A failure is passed to the manager's error handling and the table is not created.
            db.execSql(DB_CREATE_QUERY);
        } catch (final Throwable e) {
            databaseManager.handleError(e);
            return;
        }
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        try {
            // A version change in either direction drops the table and rebuilds it empty, so
            // stored entries are lost.
            db.execSql("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        } catch (final Throwable e) {
            databaseManager.handleError(e);
            return;
        }
    }

    @Override
    public void onDowngrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        try {
            db.execSql("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        } catch (final Throwable e) {
            databaseManager.handleError(e);
            return;
        }
    }

    public static void insert(Context context, String message) {
        Task.builder()
                .setDefaultExecutor(ThreadPools.getBackgroundPool())
                .addStep(new LoggerInsertBlock(context, message))
                .setOnFailure(new LoggerErrorHandler(context))
                .buildAndRun();
    }

    public static void clearDatabase(Context context) {
        // If the database cannot be opened, this does nothing.
        FileLogger logger = getInstance(context);
        try {
            DatabaseWrapper db = logger.databaseManager.open();
            if (db == null) {
                return;
            }
            db.delete(TABLE_NAME, null, null);
        } catch (final Throwable e) {
            logger.databaseManager.handleError(e);
            return;
        } finally {
            logger.databaseManager.close();
        }
    }

    @Nullable
    public synchronized static List<LogEntry> getEntries(Context context) {
        List<LogEntry> entries = new ArrayList<>();
        FileLogger logger = getInstance(context);
        Cursor cursor = null;
        try {
            DatabaseWrapper db = logger.databaseManager.open();
            if (db == null) {
                // Returns null when the database cannot be opened. After a read error it returns
                // whatever entries were gathered so far.
                return null;
            }
            cursor = db.queryNoLimit(TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            final int eventTimeColumnIndex = cursor.getColumnIndex(COL_DATE);
            final int messageColumnIndex = cursor.getColumnIndex(COL_MESSAGE);
            while (cursor.moveToNext()) {
                LogEntry entry = new LogEntry(cursor.getLong(eventTimeColumnIndex),
                        cursor.getString(messageColumnIndex));
                // Each row is inserted at the front, so the list starts in reverse cursor order
                // before sorting.
                entries.add(0, entry);
            }
            // Sorts by date descending. The sort is stable, so entries with equal dates keep the
            // reversed cursor order.
            Collections.sort(entries, new Comparator<LogEntry>() {
                @Override
                public int compare(LogEntry left, LogEntry right) {
                    return left.date > right.date ? -1 : left.date < right.date ? 1 : 0;
                }
            });
        } catch (final Throwable e) {
            logger.databaseManager.handleError(e);
            return entries;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The cursor and the manager are closed on every path, including the early null return
            // and the error return.
            logger.databaseManager.close();
        }
        return entries;
    }

    public synchronized static void dumpToFile(Context context) {
        // Long.MAX_VALUE means no size limit.
        dumpToFile(context, Long.MAX_VALUE);
    }

    public synchronized static void dumpToFile(Context context, long maxSize) {
        BufferedWriter writer = null;
        try {
            File logFile = getLogFile();
            // Deleting first means the appending writer always starts from an empty file.
            if (logFile.exists()) {
                logFile.delete();
            }
            writer = new BufferedWriter(new FileWriter(logFile, true));
            long size = 0;
            List<LogEntry> logEntries = getEntries(context);
            if (logEntries != null) {
                for (LogEntry entry : logEntries) {
                    String entryString = DATE_FORMAT.format(new Date(entry.date))
                            + ": "
                            + entry.message
                            + "\n";
                    // Size is counted in bytes in the platform default charset and is cumulative.
                    // With maxSize 100 and entries of 40, 50 and 30 bytes, the first two are
                    // written (90 bytes). The third would bring the total to 120, so writing stops
                    // there and later entries are dropped.
                    size += entryString.getBytes().length;
                    if (size <= maxSize) {
                        writer.write(entryString);
                    } else {
                        break;
                    }
                }
            }
            writer.flush();
        } catch (Exception exception) {
            // Errors, including a missing log directory, are only logged, and a partial file may
            // be left.
            Log.w(TAG, exception);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public static File getLogDirectory() {
        File sDCard = Environment.getExternalStorageDirectory();
        return new File(sDCard.getAbsolutePath() + "/nornera_logs/");
    }

    public synchronized static File getLogFile() throws IllegalStateException {
        File dir = getLogDirectory();
        // mkdirs returns false when the directory already exists, so the extra exists check is
        // needed. Only a real creation failure throws.
        if (!dir.mkdirs() && !dir.exists()) {
            throw new IllegalStateException("Failed to create log file at: " + dir);
        }
        return new File(getLogDirectory(), LOG_FILE_NAME);
    }

    @VisibleForTesting
    public static void reset(Context context) {
        // Does nothing if no instance was ever created. Otherwise it drops the table, closes the
        // manager and clears the singleton, so the next getInstance builds a fresh one.
        if (instance != null) {
            FileLogger logger = getInstance(context);
            DatabaseWrapper db = logger.databaseManager.open();
            if (db != null) {
                db.execSql("DROP TABLE IF EXISTS " + TABLE_NAME);
            }
            logger.databaseManager.close();
            logger.databaseManager.closeIfIdle();
            instance = null;
        }
    }

    public static class LogEntry {

        /**
         * Epoch milliseconds, read from the date column.
         */
        public final long date;

        public final String message;

        LogEntry(long date, String message) {
            this.date = date;
            this.message = message;
        }

    }

}
