/*
 * Stores cache entries as files through a DiskCache. The cache lives in a base directory, which is
 * the app's cache directory when a Context is given. Each entry is framed by tags built from
 * entryName. Read and write failures are logged when CoreLogConfig allows and never thrown:
 * getBytes returns null and put just returns. For an atomic-looking write, fill getTempFile(key)
 * first and then call commitTempFile(key) to rename it over the real entry.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.nornera.android.core.CoreLogConfig;
import com.nornera.android.core.log.Logger;

import java.io.File;
import java.io.IOException;

public class CacheManager {
    private static final String TAG = Logger.getTag(CacheManager.class);
    private static final String TEMP_SUFFIX = ".temp";
    private final DiskCache diskCache;

    public CacheManager(Context context, String entryName) {
        this(context.getCacheDir(), entryName);
    }

    public CacheManager(Context context, String entryName, long maxAge) {
        this(context.getCacheDir(), entryName, maxAge);
    }

    public CacheManager(File baseDir, String entryName) {
        // For entryName "img", the start tag is <img name=" and the end tag is "><\img>, with the
        // key presumably placed between them.
        this.diskCache = new DiskCache(baseDir, "<" + entryName + " name=\"", "\"><\\" + entryName + ">");
    }

    public CacheManager(File baseDir, String entryName, long maxAge) {
        this.diskCache = new DiskCache(baseDir, "<" + entryName + " name=\"", "\"><\\" + entryName + ">", maxAge);
    }

    public boolean exists(String key) {
        return this.diskCache.containsKey(key);
    }

    public File getFile(String key) {
        return this.diskCache.getFile(key);
    }

    public File getTempFile(String key) {
        return this.getFile(key + TEMP_SUFFIX);
    }

    /**
     * The rename goes from key + ".temp" to key, so the temp file must have been written under the
     * same key beforehand. The boolean from DiskCache.renameEntry is passed back unchanged.
     */
    public boolean commitTempFile(String key) {
        return this.diskCache.renameEntry(key + TEMP_SUFFIX, key);
    }

    public String getString(String key) {
        return this.diskCache.getString(key);
    }

    @Nullable
    public byte[] getBytes(String key) {
        // Stays null when the read throws, so callers must handle a missing or unreadable entry
        // the same way.
        byte[] value = null;

        try {
            value = this.diskCache.getBytes(key);
        } catch (IOException e) {
            if (CoreLogConfig.isEnabled()) {
                Log.w(TAG, "Reading the key '" + key + "' from the cache has failed", e);
            }
        }

        return value;
    }

    public void removeFile(File file) {
        this.diskCache.deleteFile(file);
    }

    public void put(String key, byte[] value) {
        try {
            this.diskCache.put(key, value);
        } catch (IOException e) {
            if (CoreLogConfig.isEnabled()) {
                Log.w(TAG, "Writing the key '" + key + "' from the cache has failed", e);
            }
        }

    }

    public void removeEntry(String key){
        this.diskCache.remove(key);
    }

    /**
     * Only clear takes this object's lock; the other methods here do not synchronize at this
     * level.
     */
    public synchronized void clear() {
        this.diskCache.clear();
    }

    public void setMaxAge(long maxAge) {
        this.diskCache.setMaxAge(maxAge);
    }

    public long getMaxAge() {
        return this.diskCache.getMaxAge();
    }

    public void setMaxSize(int maxEntryCount) {
        this.diskCache.setMaxSize(maxEntryCount);
    }
}
