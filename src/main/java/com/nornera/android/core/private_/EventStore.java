/*
 * Stores EventEntry objects as rows of one SQLite table through a DatabaseManager, and reads,
 * deletes and trims them. Most operations open the manager, work on the DatabaseWrapper it returns
 * and close it again, and they pass any Throwable to handleError instead of throwing it. Entry
 * values are turned into a blob by ByteCodec on insert and turned back into a Map on read. The
 * store registers itself as the manager's DatabaseListener, so the table is created on the first
 * open and dropped and recreated on any version change. Trimming deletes half of the rows once a
 * count or size limit is passed, and can report figures from before and after to a StatsCallback.
 */
package com.nornera.android.core.private_;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.StorageInfo.StorageInfoBuilder;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Store that can save EventEntry objects into an SQLite database
 */
public class EventStore implements EventStorage, DatabaseListener
{

    private static final String TAG = Logger.getTag(EventStore.class);

    /*
     * SQL
     */

    @VisibleForTesting
    public static final String TABLE_NAME = "events";

    @VisibleForTesting
    static final String COLUMN_ID = "_id";

    @VisibleForTesting
    static final String COLUMN_TIMESTAMP = "timestamp";

    @VisibleForTesting
    static final String COLUMN_EVENT_VALUES = "event_values";

    @VisibleForTesting
    static final String COLUMN_EVENT_TYPE = "event_type";

    @VisibleForTesting
    static final String COLUMN_BYTE_SIZE = "byte_size";

    /**
     * byte_size is not a column of this table; it exists only as the alias that getSelectSizeQuery
     * gives to the blob length.
     */
    @VisibleForTesting
    static final String CREATE_TABLE_SQL =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_TIMESTAMP + " INTEGER, " +
                    COLUMN_EVENT_VALUES + " BLOB, " +
                    COLUMN_EVENT_TYPE + " TEXT);";

    @VisibleForTesting
    static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    @VisibleForTesting
    public DatabaseManager databaseManager;

    /**
     * Each inner list is one group of event types, and earlier groups survive trimming longest;
     * when this is null or empty, trim deletes the oldest rows instead.
     */
    @VisibleForTesting
    private List<List<String>> priorities;

    /**
     * When left unset in the builder, both limits are 0, so every successful enqueue reports
     * STORED_OVER_LIMIT unless both the count lookup and the size lookup fail.
     */
    private int maxEntries;
    private long maxSize;
    private StatsCallback listener;

    /**
     * Registering as the manager's callbacks before any open is what lets the first open create
     * the table; a builder without a DatabaseManager throws NullPointerException on this call.
     */
    private EventStore(EventStoreBuilder builder)
    {
        this.priorities = builder.priorities;
        this.maxEntries = builder.maxEntries;
        this.maxSize = builder.maxSize;
        this.databaseManager = builder.databaseManager;
        this.databaseManager.setCallbacks(this);
        this.listener = builder.listener;
    }

    /*
     * Public
     */

    /**
     * @return NOT_STORED if the event could not be saved, STORED if it was saved and the store is within its limits,
     * STORED_OVER_LIMIT if it was saved and the store exceeds its limits
     */
    @Override
    public synchronized int enqueue(EventEntry entry)
    {
        // Any exception inside the insert is passed to handleError and comes back as false, so the
        // caller gets NOT_STORED.
        boolean success = insertEvent(entry);
        // The limits are checked after the insert, with separate open and close rounds for the
        // count and the size. For example, with maxEntries 100 and 100 rows after the insert, 100
        // < 100 is false, so the result is STORED_OVER_LIMIT.
        if(!success)
        {
            return NOT_STORED;
        }
        else
        {
            // Either helper returns -1 after an error, which counts as within limits and gives STORED.
            return ((getEventCount() < maxEntries && getSize() < maxSize) ? STORED : STORED_OVER_LIMIT);
        }
    }

    @Override
    public synchronized void trim()
    {
        StorageInfoBuilder statsBuilder = new StorageInfoBuilder()
                .setStatus(StorageInfo.STATUS_TRIM);

        if(listener != null)
        {
            recordStatsBefore(statsBuilder);
        }

        try
        {
            // A null open means the manager has already handled the error; the finally block still
            // closes the manager and reports.
            DatabaseWrapper db = databaseManager.open();
            if(db == null)
            {
                return;
            }

            long rows = db.countRows(TABLE_NAME);
            long size = db.getSize();
            // Either limit alone starts a trim, and the amount removed is always half of the rows,
            // not just the excess. For example, 1000 rows with maxEntries 800 gives a limit of
            // 500, and 500 rows are deleted. With a single row the limit is 0 and nothing is
            // deleted.
            if(rows > maxEntries || size > maxSize)
            {
                String trimQuery;
                long limit = rows / 2;
                if(priorities != null && priorities.size() > 0)
                {
                    trimQuery = buildPriorityTrimQuery(limit);
                }
                else
                {
                    trimQuery = buildTrimQuery(limit);
                }
                db.execSql(trimQuery);
            }

        }
        catch(Throwable e)
        {
            if(listener != null)
            {
                // The status only matters to the report, so it is changed only when a listener
                // will receive it.
                statsBuilder.setStatus(StorageInfo.STATUS_TRIM_ERROR);
            }

            databaseManager.handleError(e);
        }
        finally
        {
            // Every open is matched by a close, also after a null open or an error.
            databaseManager.close();
            if(listener != null)
            {
                recordStatsAfter(statsBuilder);
                // The builder validates its fields, so a report missing its name or counts fails
                // here and the exception leaves trim.
                listener.onStats(statsBuilder.build());
            }
        }
    }

    @Override
    public synchronized void clear()
    {
        try
        {
            // deleteAll has no catch of its own, so its failures are handled here.
            deleteAll();
        }
        catch(Throwable e)
        {
            databaseManager.handleError(e);
        }
    }

    @Override
    public synchronized void removeByIds(List<String> ids)
    {
        try
        {
            // The ids go into the SQL unquoted, so ["3", "7"] becomes "_id IN (3,7)".
            DatabaseWrapper db = databaseManager.open();
            if(db != null)
            {
                db.execSql(buildDeleteByIdsQuery(ids));
            }
        }
        catch(Throwable e)
        {
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
            databaseManager.handleError(e);
        }
        finally
        {
            databaseManager.close();
        }
    }

    @Override
    public void removeByTypes(List<String> entryTypes)
    {
        try
        {
            DatabaseWrapper db = databaseManager.open();
            if(db != null)
            {
                // An empty type list removes every event, through clear. clear opens the manager a
                // second time while this method's open is still held, and the two closes bring the
                // reference count back down.
                if(entryTypes.isEmpty())
                {
                    clear();
                }
                else
                {
                    db.execSql(buildDeleteByTypesQuery(entryTypes));
                }
            }
        }
        catch(Throwable e)
        {
            databaseManager.handleError(e);
        }
        finally
        {
            databaseManager.close();
        }
    }

    /*
     * Synchronized
     */

    @Override
    public synchronized List<EventEntry> find(List<String> ids)
    {
        // Rows come back ordered by timestamp; the result is null if reading them failed.
        return toEventList(queryByIds(ids));
    }

    @Override
    public synchronized List<EventEntry> getItems(boolean deserialize)
    {
        // With deserialize set, every column is read through queryAll, which has no ORDER BY.
        // Without it, only the timestamp, the id and the blob length are read, in timestamp order,
        // so the entries have a null type and null values, and binarySize comes from byte_size.
        Cursor cursor;
        if(deserialize)
        {
            cursor = queryAll();
        }
        else
        {
            cursor = queryWithSizes();
        }

        return toEventList(cursor);
    }

    /**
     * Builds one EventEntry per cursor row. A column that is missing from the cursor gives a null
     * type, a timestamp of 0, null values or a row id of -1. After any error the result is null
     * rather than a partial list, and the cursor is closed in every case.
     */
    private List<EventEntry> toEventList(Cursor cursor)
    {
        List<EventEntry> events = new ArrayList<>();
        try
        {
            if(cursor != null)
            {
                // Indices
                int timestampIdx = cursor.getColumnIndex(COLUMN_TIMESTAMP);
                int eventIdx = cursor.getColumnIndex(COLUMN_EVENT_VALUES);
                int typeIdx = cursor.getColumnIndex(COLUMN_EVENT_TYPE);
                int idIndex = cursor.getColumnIndex(COLUMN_ID);
                int byteSizeIndex = cursor.getColumnIndex(COLUMN_BYTE_SIZE);

                while(cursor.moveToNext())
                {
                    String type = typeIdx > -1 ? cursor.getString(typeIdx) : null;
                    Long timestamp = timestampIdx > -1 ? cursor.getLong(timestampIdx) : 0L;
                    byte[] value = eventIdx > -1 ? cursor.getBlob(eventIdx) : null;
                    int id = idIndex > -1 ? cursor.getInt(idIndex) : -1;
                    long size = 0;
                    // The byte_size alias is used only when no blob was read; otherwise the size
                    // is the blob's length, so a 240-byte blob gives a binarySize of 240.
                    if(byteSizeIndex > -1 && value == null)
                    {
                        size = cursor.getInt(byteSizeIndex);
                    }
                    else
                    {
                        size = value.length;
                    }

                    Map<String, Serializable> entry = null;
                    Object obj = null;
                    if(value != null)
                    {
                        obj = ByteCodec.deserialize(value);
                    }

                    // A blob that decodes to something other than a Map leaves the entry's values
                    // null instead of failing the read.
                    if(obj instanceof Map)
                    {
                        //noinspection unchecked
                        entry = (Map<String, java.io.Serializable>) obj;
                    }

                    events.add(new EventEntry(timestamp, entry, type, id, size));
                }
            }
        }
        catch(Throwable e)
        {
            databaseManager.handleError(e);
            events = null;
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return events;
    }

    /*
     * Database Callbacks
     */

    @Override
    public synchronized void onCreate(DatabaseWrapper db)
    {
        // Called back during the first open, from DatabaseWrapper.onCreate or from recreateTable.
        try
        {
            db.execSql(CREATE_TABLE_SQL);
        }
        catch(Throwable e)
        {
            databaseManager.handleError(e);
        }
    }

    @Override
    public synchronized void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion)
    {
        // Any version change, up or down, drops the table and creates it again, so every stored
        // event is lost.
        recreateTable(db);
    }

    @Override
    public synchronized void onDowngrade(DatabaseWrapper db, int oldVersion, int newVersion)
    {
        recreateTable(db);
    }

    private void recreateTable(DatabaseWrapper db)
    {
        try
        {
            // The drop has to come first because CREATE_TABLE_SQL has no IF NOT EXISTS and would
            // fail on an existing table.
            db.execSql(DROP_TABLE_SQL);
            onCreate(db);
        }
        catch(Throwable e)
        {
            databaseManager.handleError(e);
        }
    }

    /*
     * Actions
     */

    private void deleteAll()
    {
        try
        {
            // The finally still closes the manager, and any exception passes on to the caller.
            DatabaseWrapper db = databaseManager.open();
            if(db != null)
            {
                db.execSql(buildDeleteAllQuery());
            }
        }
        finally
        {
            databaseManager.close();
        }
    }

    private boolean insertEvent(EventEntry event)
    {
        try
        {
            DatabaseWrapper db = databaseManager.open();
            if(db != null)
            {
                // insert returns the new row id, or -1 on failure, so only a positive id counts as
                // stored. An IOException from serializing the values goes to handleError and the
                // method returns false.
                long rows = db.insert(TABLE_NAME, toContentValues(event));
                return (rows > 0);
            }
        }
        catch(Throwable e)
        {
            databaseManager.handleError(e);
        }
        finally
        {
            databaseManager.close();
        }

        return false;
    }

    private long getEventCount()
    {
        try
        {
            DatabaseWrapper db = databaseManager.open();
            if(db != null)
            {
                return db.countRows(TABLE_NAME);
            }
        }
        catch(Throwable e)
        {
            databaseManager.handleError(e);
        }
        finally
        {
            databaseManager.close();
        }
        // -1 stands for a failed or null open; enqueue compares it as being below any limit that
        // is not negative.
        return -1;
    }

    long getSize()
    {
        try
        {
            DatabaseWrapper db = databaseManager.open();
            if(db != null)
            {
                return db.getSize();
            }
        }
        catch(Throwable e)
        {
            databaseManager.handleError(e);
        }
        finally
        {
            databaseManager.close();
        }
        return -1;
    }

    /**
     * The id column is left out, so SQLite assigns it through AUTOINCREMENT.
     */
    private ContentValues toContentValues(EventEntry event) throws IOException
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TIMESTAMP, event.getTimestamp());
        values.put(COLUMN_EVENT_TYPE, event.getType());
        values.put(COLUMN_EVENT_VALUES, ByteCodec.serialize(event.getValues()));
        return values;
    }

    private Cursor queryAll()
    {
        // The manager is closed before the cursor is read, which only lowers the reference count;
        // the database stays open until the idle runnable or closeIfIdle finds the count at zero.
        DatabaseWrapper db = databaseManager.open();
        Cursor cursor = null;
        if(db != null)
        {
            cursor = db.queryAll(TABLE_NAME);
        }
        databaseManager.close();

        return cursor;
    }

    private Cursor queryByIds(List<String> ids)
    {
        DatabaseWrapper db = databaseManager.open();
        Cursor cursor = null;
        if(db != null)
        {
            cursor = db.rawQuery(buildSelectByIdsQuery(ids));
        }
        databaseManager.close();

        return cursor;
    }

    private Cursor queryWithSizes()
    {
        DatabaseWrapper db = databaseManager.open();
        Cursor cursor = null;
        if(db != null)
        {
            cursor = db.rawQuery(getSelectSizeQuery());
        }
        databaseManager.close();

        return cursor;
    }

    /**
     * An error goes to handleError and leaves the remaining builder fields at their defaults.
     */
    private void recordStatsBefore(StorageInfoBuilder builder)
    {
        try
        {
            DatabaseWrapper db = databaseManager.open();
            if(db == null)
            {
                return;
            }

            // These figures and the ones recorded after the trim come from separate opens, so the
            // counts reflect the state at each point.
            builder
                    .setDatabaseName(db.getDatabaseName())
                    .setStorageVersion(db.getVersion())
                    .setEntriesBefore(db.countRows(TABLE_NAME))
                    .setSizeBefore(db.getSize());
        }
        catch(Throwable e)
        {
            databaseManager.handleError(e);
        }
        finally
        {
            databaseManager.close();
        }
    }

    public void setPriorities(List<List<String>> priorities)
    {
        this.priorities = priorities;
    }

    private void recordStatsAfter(StorageInfoBuilder builder)
    {
        try
        {
            DatabaseWrapper db = databaseManager.open();
            if(db == null)
            {
                return;
            }

            builder
                    .setEntriesAfter(db.countRows(TABLE_NAME))
                    .setSizeAfter(db.getSize());
        }
        catch(Throwable e)
        {
            databaseManager.handleError(e);
        }
        finally
        {
            databaseManager.close();
        }
    }

    /*
     * Query Builders
     */

    @VisibleForTesting
    String getSelectSizeQuery()
    {
        // length() of a BLOB gives its byte count, which is returned under the name byte_size that
        // toEventList reads.
        return "SELECT " + COLUMN_TIMESTAMP + ", " + COLUMN_ID + ", " +
                "length(" + COLUMN_EVENT_VALUES + ") " +
                "as " + COLUMN_BYTE_SIZE + " from " + TABLE_NAME + " ORDER BY " + COLUMN_TIMESTAMP + ";";
    }

    @VisibleForTesting
    String buildSelectByIdsQuery(List<String> ids)
    {
        // The ids are joined unquoted, as in buildDeleteByIdsQuery.
        return "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " IN (" + joinValues(ids, ",") + ") ORDER BY " + COLUMN_TIMESTAMP + ";";
    }

    String buildTrimQuery(long limit)
    {
        // Deletes the oldest rows first: with a limit of 3, the three rows with the smallest
        // timestamps go.
        String subquery = "SELECT ROWID FROM " + TABLE_NAME + " ORDER BY " + COLUMN_TIMESTAMP + " ASC LIMIT " + limit;
        return "DELETE FROM " + TABLE_NAME + " WHERE ROWID IN (" + subquery + ");";
    }

    /**
     * Builds a query that deletes up to {@code limit} rows, starting with events whose type is in no
     * priority group, followed by the groups from the last to the first.
     */
    String buildPriorityTrimQuery(long limit)
    {
        // With priorities [["a"], ["b"]], this gives "ORDER BY CASE WHEN event_type='a' THEN 0
        // WHEN event_type='b' THEN 1 ELSE 2 END DESC". Rows ranked 2 are deleted first, then b,
        // then a. A type listed in two groups takes the rank of the first of them, and rows of the
        // same rank have no set order.
        String subquery = "SELECT ROWID FROM " + TABLE_NAME + " ORDER BY CASE";
        for(int i = 0; i < priorities.size(); i++)
        {
            subquery += " WHEN " + buildTypeCondition(priorities.get(i), false) + " THEN " + i;
        }
        subquery += " ELSE " + priorities.size() + " END DESC LIMIT " + limit;
        return "DELETE FROM " + TABLE_NAME + " WHERE ROWID IN (" + subquery + ");";
    }

    String buildTypeCondition(List<String> types, boolean negate)
    {
        return buildInCondition(types, COLUMN_EVENT_TYPE, negate, true);
    }

    /**
     * ["a", "b"] on event_type gives "event_type='a' OR event_type='b'", and with negate set it
     * gives "!(event_type='a' OR event_type='b')".
     */
    String buildInCondition(List<String> types, String column, boolean negate, boolean quoted)
    {
        String s = "";
        for(int i = 0; i < types.size(); i++)
        {
            if(i != 0)
            {
                s += " OR ";
            }
            s += column + "=" + formatValue(types.get(i), quoted);
        }
        if(negate)
        {
            s = "!(" + s + ")";
        }
        return s;
    }

    String formatValue(String value, boolean quoted)
    {
        // Unquoted values go into the SQL exactly as given.
        return quoted ? "'" + escapeQuotes(value) + "'" : value;
    }

    // Doubles single quotes so a value cannot end its SQL string literal
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    String joinValues(List<String> ids, String character)
    {
        // ["3", "7"] with "," gives "3,7", and an empty list gives an empty string.
        String result = "";
        for(int i = 0; i < ids.size(); i++)
        {
            result += ids.get(i);
            if(i < ids.size() - 1)
            {
                result += character;
            }
        }
        return result;
    }

    String joinQuoted(List<String> values, String character)
    {
        // ["a", "b'c"] with "," gives "'a','b''c'".
        String result = "";
        for(int i = 0; i < values.size(); i++)
        {
            result += "'" + escapeQuotes(values.get(i)) + "'";
            if(i < values.size() - 1)
            {
                result += character;
            }
        }
        return result;
    }

    @VisibleForTesting
    String buildDeleteAllQuery()
    {
        return "DELETE FROM " + TABLE_NAME + ";";
    }

    String buildDeleteByTypesQuery(List<String> entryTypes)
    {
        return "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_EVENT_TYPE + " IN (" + joinQuoted(entryTypes, ",") + ");";
    }

    @VisibleForTesting
    String buildDeleteByIdsQuery(List<String> ids)
    {
        return "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " IN (" + joinValues(ids, ",") + ");";
    }

    public void setListener(StatsCallback listener)
    {
        this.listener = listener;
    }

    /**
     * Receives the before and after storage figures from each trim.
     */
    public interface StatsCallback
    {
        /**
         * Called synchronously at the end of trim, while the store's lock is still held.
         */
        void onStats(StorageInfo stats);
    }

    /*
     * Builder
     */

    public static class EventStoreBuilder
    {
        /**
         * Unset fields stay at 0 or null; the EventStore constructor fails if databaseManager is
         * missing.
         */
        private int maxEntries;
        private long maxSize;
        private List<List<String>> priorities;
        private DatabaseManager databaseManager;
        private StatsCallback listener;

        public EventStoreBuilder setMaxEntries(int maxEntries)
        {
            this.maxEntries = maxEntries;
            return this;
        }

        public EventStoreBuilder setMaxSize(long maxSize)
        {
            this.maxSize = maxSize;
            return this;
        }

        public EventStoreBuilder setPriorities(List<List<String>> priorities)
        {
            this.priorities = priorities;
            return this;
        }

        public EventStoreBuilder setDatabaseManager(DatabaseManager databaseManager)
        {
            this.databaseManager = databaseManager;
            return this;
        }

        public EventStoreBuilder setListener(StatsCallback listener)
        {
            this.listener = listener;
            return this;
        }

        public EventStore build()
        {
            return new EventStore(this);
        }
    }
}
