/*
 * Stores byte arrays as cache entries by copying them unchanged to and from the streams that
 * StreamCache provides. The base directory, tags and age are passed straight through to
 * StreamCache.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import com.nornera.android.core.CoreLogConfig;
import com.nornera.android.core.util.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DiskCache extends StreamCache<String, byte[]> {
    DiskCache(File baseDir, String startTag, String endTag) {
        // When no age is given, 259200000L is used. CacheManager's two-argument constructors end
        // up here.
        this(baseDir, startTag, endTag, 259200000L);
    }

    DiskCache(File baseDir, String startTag, String endTag, long age) {
        super(baseDir, startTag, endTag, age);
    }

    @Override
    protected void writeEntry(String key, byte[] value, OutputStream outputStream) {
        // A failed write is logged but not rethrown, so the caller's put does not learn of it from
        // this method.
        try {
            outputStream.write(value);
        } catch (IOException e) {
            if (CoreLogConfig.isEnabled()) {
                Log.w(TAG, "Writing the key '" + key + "' to the cache has failed", e);
            }
        }

    }

    @Override
    protected byte[] readEntry(String key, InputStream inputStream) {
        try {
            return StreamUtils.readBytes(inputStream);
        } catch (IOException e) {
            if (CoreLogConfig.isEnabled()) {
                Log.w(TAG, "Reading the key '" + key + "' from the cache has failed", e);
            }

            // A failed read yields null instead of an exception.
            return null;
        }
    }
}
