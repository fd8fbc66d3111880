/*
 * Describes one storage operation: a status code, the database name and version, and the entry
 * counts and file sizes from before and after. EventStore fills a StorageInfoBuilder during trim
 * and passes the built object to its StatsCallback. The no-argument constructor marks every number
 * as unknown with -1, while build checks the name and the numbers before copying them. Two objects
 * are equal when all seven fields match.
 */
package com.nornera.android.core.private_;

import android.support.annotation.IntDef;

import com.nornera.android.core.util.Validator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StorageInfo
{
    /*
     * Status
     */

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATUS_INSERT, STATUS_TRIM, STATUS_DUMP, STATUS_CLEAN, STATUS_TRIM_ERROR})
    private @interface StatusDef
    {
    }

    /**
     * EventStore sets only STATUS_TRIM and STATUS_TRIM_ERROR.
     */
    public static final int STATUS_INSERT = 1;

    public static final int STATUS_TRIM = 2;

    public static final int STATUS_DUMP = 3;

    public static final int STATUS_CLEAN = 4;

    public static final int STATUS_TRIM_ERROR = 5;

    /*
     * Data
     */

    private @StatusDef int status;

    private String databaseName;

    private int storageVersion;

    /**
     * Sizes are in bytes of the database file, and entries are row counts, as EventStore records
     * them.
     */
    private long sizeBefore;

    private long sizeAfter;

    private long entriesBefore;

    private long entriesAfter;

    /*
     * Constructors
     */

    public StorageInfo()
    {
        // -1 means not measured; the status stays 0 and the name stays null.
        this.storageVersion = -1;
        this.sizeBefore = -1;
        this.sizeAfter = -1;
        this.entriesBefore = -1;
        this.entriesAfter = -1;
    }

    /**
     * Copies the builder's fields without any checks, unlike build.
     */
    public StorageInfo(StorageInfoBuilder builder)
    {
        this.status = builder.status;
        this.databaseName = builder.databaseName;
        this.storageVersion = builder.storageVersion;
        this.sizeBefore = builder.sizeBefore;
        this.sizeAfter = builder.sizeAfter;
        this.entriesBefore = builder.entriesBefore;
        this.entriesAfter = builder.entriesAfter;
    }

    public @StatusDef int getStatus()
    {
        return status;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public int getStorageVersion()
    {
        return storageVersion;
    }

    public long getSizeBefore()
    {
        return sizeBefore;
    }

    public long getSizeAfter()
    {
        return sizeAfter;
    }

    public long getEntriesBefore()
    {
        return entriesBefore;
    }

    public long getEntriesAfter()
    {
        return entriesAfter;
    }

    /*
     * Equals and hashCode
     */

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        StorageInfo that = (StorageInfo) o;

        // Compares all seven fields, so reports that differ only in their status are not equal.
        if(status != that.status)
        {
            return false;
        }
        if(databaseName != null ? !databaseName.equals(that.databaseName) : that.databaseName != null)
        {
            return false;
        }
        if(storageVersion != that.storageVersion)
        {
            return false;
        }
        if(sizeBefore != that.sizeBefore)
        {
            return false;
        }
        if(sizeAfter != that.sizeAfter)
        {
            return false;
        }
        if(entriesBefore != that.entriesBefore)
        {
            return false;
        }
        return entriesAfter == that.entriesAfter;

    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, with the name's hash as the starting value and the long
        // fields folded to int.
        int result = (databaseName != null ? databaseName.hashCode() : 0);
        result = 31 * result + status;
        result = 31 * result + storageVersion;
        result = 31 * result + (int) (sizeBefore ^ (sizeBefore >>> 32));
        result = 31 * result + (int) (sizeAfter ^ (sizeAfter >>> 32));
        result = 31 * result + (int) (entriesBefore ^ (entriesBefore >>> 32));
        result = 31 * result + (int) (entriesAfter ^ (entriesAfter >>> 32));
        return result;
    }

    /*
     * Builder class
     */

    public static class StorageInfoBuilder
    {
        /**
         * The fields start at 0 and null, not at -1 as in the no-argument StorageInfo constructor.
         */
        private @StatusDef int status;

        private String databaseName;

        private int storageVersion;

        private long sizeBefore;

        private long sizeAfter;

        private long entriesAfter;

        private long entriesBefore;

        public StorageInfoBuilder setStatus(@StatusDef int status)
        {
            this.status = status;
            return this;
        }

        public StorageInfoBuilder setDatabaseName(String databaseName)
        {
            this.databaseName = databaseName;
            return this;
        }

        public StorageInfoBuilder setStorageVersion(int storageVersion)
        {
            this.storageVersion = storageVersion;
            return this;
        }

        public StorageInfoBuilder setSizeBefore(long sizeBefore)
        {
            this.sizeBefore = sizeBefore;
            return this;
        }

        public StorageInfoBuilder setSizeAfter(long sizeAfter)
        {
            this.sizeAfter = sizeAfter;
            return this;
        }

        public StorageInfoBuilder setEntriesBefore(long entriesBefore)
        {
            this.entriesBefore = entriesBefore;
            return this;
        }

        public StorageInfoBuilder setEntriesAfter(long entriesAfter)
        {
            this.entriesAfter = entriesAfter;
            return this;
        }

        public StorageInfo build()
        {
            // The name is checked for null and the version and each count for being negative
            // before the object is made; these checks come from Validator, whose failure behaviour
            // decides what trim's report does.
            Validator.notNull(databaseName, "Context");
            Validator.isNotNegative(storageVersion, "Storage version");
            Validator.isNotNegative(sizeBefore, "Size before");
            Validator.isNotNegative(sizeAfter, "Size after");
            Validator.isNotNegative(entriesBefore, "Entries before");
            Validator.isNotNegative(entriesAfter, "Entries after");

            return new StorageInfo(this);
        }
    }

}
