/*
 * Wraps one SQLite database on top of SQLiteOpenHelper and keeps the SQLiteDatabase that the
 * helper hands out, so callers work through this object. open asks the helper for a writable
 * database, and that call may first run onCreate, onUpgrade or onDowngrade; each of these stores
 * the database and forwards to the registered DatabaseListener. Most query, delete, insert, update
 * and transaction methods check for a missing database and then return null, -1 or 0 instead of
 * throwing. closeDatabase closes the database but keeps the reference, which is why isOpen checks
 * both the reference and its open state.
 */
package com.nornera.android.core.private_;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Wrapper class for a SQLite database
 */
public class DatabaseWrapper extends SQLiteOpenHelper
{

    // Database
    private SQLiteDatabase database;
    /**
     * The version passed to the helper, that is, the version the file is brought to on open, not
     * the version found on disk.
     */
    private final int version;
    /**
     * Set by DatabaseManager.setCallbacks; while it is null, the create, upgrade and downgrade
     * hooks only store the database.
     */
    private DatabaseListener callbacks;

    /**
     * Package access constructor, created without callbacks
     */
    DatabaseWrapper(Context context, String name,
                    SQLiteDatabase.CursorFactory cursorFactory, int version)
    {
        super(context, name, cursorFactory, version);
        this.version = version;
    }

    /*
     * Public
     */

    public int getVersion()
    {
        return version;
    }

    @Override
    public String getDatabaseName()
    {
        return super.getDatabaseName();
    }

    public long getSize()
    {
        // Size in bytes of the database file on disk, as read from the path of the open database;
        // DatabaseManager and EventStore compare this against maxSize.
        return new File(database.getPath()).length();
    }

    /**
     * Attach callbacks to this database for events like {@link #onCreate(SQLiteDatabase)}
     */
    void setCallbacks(DatabaseListener callbacks)
    {
        this.callbacks = callbacks;
    }

    public DatabaseWrapper open()
    {
        // getWritableDatabase creates or migrates the file as needed, so the listener callbacks
        // run inside this call before it returns.
        database = getWritableDatabase();
        return this;
    }

    /*
     * Queries
     */

    public SQLiteDatabase getDatabase()
    {
        return database;
    }

    public Cursor rawQuery(String statement)
    {
        return rawQueryArgs(statement, null);
    }

    /**
     * Null selection arguments are allowed when the statement has no '?' placeholders.
     */
    Cursor rawQueryArgs(String statement, String[] selectionArgs)
    {
        Cursor cursor = null;
        if(database != null)
        {
            cursor = database.rawQuery(statement, selectionArgs);
        }

        return cursor;
    }

    public Cursor queryAll(String tableName)
    {
        // Null columns, selection, grouping, order and limit select every column of every row, in
        // no defined order.
        return query(tableName, null, null, null, null, null, null, null);
    }

    public Cursor query(String tableName, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy, String limit)
    {
        Cursor cursor = null;
        if(database != null)
        {
            cursor = database
                    .query(tableName, columns, selection, selectionArgs,
                            groupBy, having, orderBy, limit);
        }
        return cursor;
    }

    /**
     * Same as query with a null limit, so every matching row is returned.
     */
    public Cursor queryNoLimit(String tableName, String[] columns,
                               String selection, String[] selectionArgs, String groupBy,
                               String having, String orderBy)
    {
        return query(tableName, columns, selection, selectionArgs, groupBy,
                having, orderBy, null);
    }

    /*
     * Deletes and Inserts
     */

    public int delete(String tableName, String whereClause,
                      String[] whereArgs)
    {
        // A null where clause deletes every row, and the result is the number of rows removed; -1
        // means there was no database.
        if(database != null)
        {
            return database.delete(tableName, whereClause, whereArgs);
        }
        return -1;
    }

    public int deleteAll(final String tableName)
    {
        return delete(tableName, null, null);
    }

    /**
     * Use as begin, then setTransactionSuccessful, then endTransaction in a finally; if the
     * success flag is not set before endTransaction, SQLite rolls the work back.
     */
    public void beginTransaction()
    {
        if(database != null)
        {
            database.beginTransaction();
        }
    }

    public void setTransactionSuccessful()
    {
        if(database != null)
        {
            database.setTransactionSuccessful();
        }
    }

    public void endTransaction()
    {
        if(database != null)
        {
            database.endTransaction();
        }
    }

    public long insert(String tableName, ContentValues values)
    {
        if(database != null)
        {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so -1 has
            // the same meaning whether there is no database or the insert failed.
            return database.insert(tableName, null, values);
        }
        return -1;
    }

    /*
     * SQL
     */

    public void execSql(String statement)
    {
        if(database != null)
        {
            database.execSQL(statement);
        }
    }

    public long queryForLong(String query)
    {
        if(database != null)
        {
            // Reads the first column of the first result row as a long; a result of 0 cannot be
            // told apart from the case where there is no database.
            return DatabaseUtils.longForQuery(database, query, null);
        }
        return 0L;
    }

    /**
     * Returns "true" if the wrapped DB is open and therefore, still available
     */
    public boolean isOpen()
    {
        return database != null && database.isOpen();
    }

    public void closeDatabase()
    {
        // Only the SQLiteDatabase is closed and the field keeps its reference; a later open gets a
        // fresh database from the helper.
        if(database != null)
        {
            database.close();
        }
    }

    public long countRows(String table)
    {
        // Counts every row of the table through DatabaseUtils.
        return DatabaseUtils.queryNumEntries(database, table);
    }

    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs)
    {
        if(database != null)
        {
            // Returns the number of rows changed, or -1 when there is no database.
            return database.update(tableName, values, whereClause, whereArgs);
        }
        return -1;
    }

    /*
     * Superclass overrides
     */

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The helper calls this before getWritableDatabase returns, so the field is set here;
        // otherwise a listener that runs SQL through this wrapper would find no database.
        this.database = db;
        if(callbacks != null)
        {
            callbacks.onCreate(this);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        this.database = db;
        if(callbacks != null)
        {
            callbacks.onUpgrade(this, oldVersion, newVersion);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        this.database = db;
        if(callbacks != null)
        {
            callbacks.onDowngrade(this, oldVersion, newVersion);
        }
    }

}
