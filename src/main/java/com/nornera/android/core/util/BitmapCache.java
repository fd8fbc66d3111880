package com.nornera.android.core.util;

import android.graphics.Bitmap;

/**
 * An in-memory bitmap cache
 */
public interface BitmapCache {

  /**
   * Put the bitmap into the cache. It also keeps track of the last time it was accessed.
   *
   * @param key the key for the bitmap
   * @param value the bitmap object.
   *
   * @return the previously mapped bitmap, or null if no bitmap was stored in the cache.
   */
  Bitmap put(String key, Bitmap value);

  /**
   * Return the bitmap that's being requested. It also keeps track of the last time it was accessed.
   *
   * @param key the key for the bitmap
   *
   * @return bitmap mapped to the key, null if nothing is mapped.
   */
  Bitmap get(String key);

  /**
   * Set the bitmap cache size, as a percentage of the heap size.
   *
   * @param percent the cache size expressed as percentage of the heap size.
   */
  void setCacheSizePercent(int percent);

  /**
   * Clear the cache
   */
  void clear();
}
