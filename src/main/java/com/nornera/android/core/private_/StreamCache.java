package com.nornera.android.core.private_;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.HashUtils;
import com.nornera.android.core.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Base of the disk caches: one file per key, in a folder named after the cache's start and end
 * tags, so caches with other tags never see or clear each other's files. Entries older than the
 * max age are not served; beyond the max size the oldest entries are dropped.
 */
abstract class StreamCache<K, V> {
    protected static final String TAG = Logger.getTag(StreamCache.class);
    private final File directory;
    private long maxAge;
    private int maxSize = Integer.MAX_VALUE;

    StreamCache(File baseDir, String startTag, String endTag, long maxAgeMs) {
        this.directory = new File(baseDir, "cache_" + HashUtils.md5(startTag + endTag));
        this.maxAge = maxAgeMs;
    }

    protected abstract void writeEntry(K key, V value, OutputStream outputStream);

    protected abstract V readEntry(K key, InputStream inputStream);

    /**
     * The entry's file, whether or not it exists.
     */
    public File getFile(K key) {
        directory.mkdirs();
        return new File(directory, HashUtils.md5(String.valueOf(key)));
    }

    /**
     * True when the entry exists and is not older than the max age; an expired entry is deleted.
     */
    public boolean containsKey(K key) {
        File file = getFile(key);
        if (file.exists() && System.currentTimeMillis() - file.lastModified() > maxAge) {
            deleteFile(file);
        }
        return file.exists();
    }

    public void put(K key, V value) throws IOException {
        OutputStream output = new FileOutputStream(getFile(key));
        try {
            writeEntry(key, value, output);
        } finally {
            output.close();
        }
        trim();
    }

    public byte[] getBytes(K key) throws IOException {
        return containsKey(key) ? StreamUtils.readBytes(new FileInputStream(getFile(key))) : null;
    }

    /**
     * The path of the entry's file, or null when there is no entry.
     */
    public String getString(K key) {
        return containsKey(key) ? getFile(key).getAbsolutePath() : null;
    }

    public boolean renameEntry(K from, K to) {
        boolean renamed = getFile(from).renameTo(getFile(to));
        trim();
        return renamed;
    }

    public void remove(K key) {
        deleteFile(getFile(key));
    }

    public void deleteFile(File file) {
        file.delete();
    }

    public void clear() {
        File[] files = directory.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteFile(files[i]);
        }
    }

    public long getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        trim();
    }

    /**
     * Deletes the least recently written files until at most maxSize remain.
     */
    private void trim() {
        File[] files = directory.listFiles();
        if (files == null || files.length <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length - maxSize; i++) {
            deleteFile(files[i]);
        }
    }
}
