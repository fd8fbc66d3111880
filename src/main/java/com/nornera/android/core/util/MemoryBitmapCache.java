package com.nornera.android.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.LruCache;

import com.nornera.android.core.log.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MemoryBitmapCache implements BitmapCache {

  private static final String LOG_TAG = Logger.getTag(BitmapCache.class);

  /**
   * The cache is cleared only after two minutes without a put or a get.
   */
  private static final int EVICTION_THRESHOLD_MS = 2 * 60 * 1000; //Wait at least these many millis before evicting the cache
  /**
   * Inactivity is checked every four minutes, so a clear happens between two and about six minutes
   * after the last access.
   */
  private static final int CHECK_INTERVAL_MS = 2 * EVICTION_THRESHOLD_MS; //Wait at least these many millis before checking if we can evict the cache
  /**
   * This is static and is read only when a cache is built, so changing it affects caches created
   * afterwards.
   */
  private static int cacheSizePercent = 7; // By default, the cache takes 7% of the heap size


  private LruCache<String, Bitmap> cache;
  private Long lastAccessTime;
  private AtomicBoolean cleanupScheduled;
  private WorkerThread cacheThread;

  public MemoryBitmapCache(Context context) {
    try {
      this.cache = new BitmapLruCache(context);
      cleanupScheduled = new AtomicBoolean();
      cacheThread = new WorkerThread("InLocoMemoryCache");
    } catch (Throwable ignored) {

    }
  }

  /**
   * Put the bitmap into the cache. It also keeps track of the last time it was accessed.
   *
   * @param key   the key for the bitmap
   * @param value the bitmap object.
   *
   * @return the previously mapped bitmap, or null if no bitmap was stored in the cache.
   */
  @Override
  public Bitmap put(String key, Bitmap value) {
    lastAccessTime = SystemClock.elapsedRealtime();
    // Only the first put while no cleanup is pending schedules one. The flag stays true until the
    // cache is cleared.
    if (cleanupScheduled != null && cleanupScheduled.compareAndSet(false, true)) {
      scheduleCleanup();
    }

    return cache != null ? cache.put(key, value) : null;
  }

  /**
   * Return the bitmap that's being requested. It also keeps track of the last time it was accessed.
   *
   * @param key the key for the bitmap
   *
   * @return bitmap mapped to the key, null if nothing is mapped.
   */
  @Override
  public Bitmap get(String key) {
    lastAccessTime = SystemClock.elapsedRealtime();
    return cache != null ? cache.get(key) : null;
  }

  private void scheduleCleanup() {

    cacheThread.start();
    cacheThread.postDelayed(new Runnable() {

      @Override
      public void run() {
        if (lastAccessTime != null) {
          Long inactivityTime = SystemClock.elapsedRealtime() - lastAccessTime;
          // The flag is true while a cleanup is pending. When idle long enough, this becomes
          // compareAndSet(true, false), which succeeds and clears. Otherwise compareAndSet(false,
          // false) fails because the flag is true, and the check is posted again.
          if (cleanupScheduled.compareAndSet(inactivityTime > EVICTION_THRESHOLD_MS, false)) {
            clear();
          } else {
            cacheThread.postDelayed(this, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
          }
        }
      }
    }, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);

  }

  @Override
  public void clear() {
    if (cache != null) {
      cache.evictAll();
    }
  }

  /**
   * Set the bitmap cache size, as a percentage of the heap size.
   *
   * @param percent the cache size expressed as percentage of the heap size.
   */
  @Override
  public void setCacheSizePercent(int percent) {
    cacheSizePercent = percent;
  }

  private static class BitmapLruCache extends LruCache<String, Bitmap> {

    private static final int MAX_SIZE_BYTES = 10 * 1024 * 1024;

    BitmapLruCache(Context context) {
      super(computeMaxSize(context));
    }

    protected int byteSizeOf(String url, Bitmap bitmap) {

      return bitmap.getByteCount();
    }

    private static int computeMaxSize(Context context) {
      int cacheSize = MAX_SIZE_BYTES;
      if (context != null) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        // The memory class is in megabytes, hence the 1048576 factor below.
        int memoryClass = am.getMemoryClass();
        if (largeHeap) {
          memoryClass = am.getLargeMemoryClass();
        }
        // Use some of the available memory for this memory cache
        cacheSize = Math.min((int) (1048576L * memoryClass * cacheSizePercent / 100.0d), MAX_SIZE_BYTES);
      }
      return cacheSize;
    }

    @Override
    protected int sizeOf(String k, Bitmap bitmap) {
      return byteSizeOf(k, bitmap);
    }
  }

}
