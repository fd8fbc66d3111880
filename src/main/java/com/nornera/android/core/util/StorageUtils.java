package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.permissions.PermissionChecker;
import com.nornera.android.core.private_.DataException;
import com.nornera.android.core.private_.RunnableBlock;
import com.nornera.android.core.private_.Task;
import com.nornera.android.core.private_.ThreadPools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Utility class for device storage tasks
 */
public class StorageUtils {

  /**
   * Check whether we have write permission on the device. On android 6 and above it also checks if
   * the permission is set on manifest but not given at runtime.
   *
   * @param context the application context.
   * @param permissionChecker PermissionChecker instance to check the permission.
   *
   * @return true if we have permission to write on the device external storage.
   */
  public static boolean canWriteExternalStorage(@NonNull Context context, PermissionChecker permissionChecker) {

    // Without mounted external storage nothing can be written, whatever the permissions.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return Validator.writeExternalStoragePermission(context);
      } else {
        if (permissionChecker.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) { // Permission is available at runtime
          return true;
        } else {
          return Validator.hasStoragePermissionOnManifest(context);
        }
      }
    } else {
      return false;
    }

  }

  /**
   * Saves a bitmap to <variable>picturesFolder</variable> with the filename <variable>filename</variable>. It also
   * informs the listener <variable>callback</variable> of success or failure.
   *
   * @param bitmap         the bitmap we want to save.
   * @param picturesFolder the folder, relative to the external storage directory, you wish to save the bitmap.
   * @param filename       name of the file.
   * @param format         <code>CompressFormat</code> of the bitmap.
   * @param callback       optional callback to handle the result. Can be null.
   */
  public static void saveBitmap(@NonNull final Bitmap bitmap,
                                @NonNull final String picturesFolder,
                                @NonNull final String filename,
                                @NonNull final Bitmap.CompressFormat format,
                                @Nullable final SaveCallback callback) {
    // The work runs on the background pool, so callbacks also arrive on that thread and never on
    // the caller's.
    Task.builder()
      .setDefaultExecutor(ThreadPools.getBackgroundPool())
      .addStep(new RunnableBlock() {
        @Override
        public void run() {

          ByteArrayInputStream is = null;
          FileOutputStream os = null;

          try {
            final File folder = new File(Environment.getExternalStorageDirectory(), picturesFolder);

            // Try to create all folders.
            if (!folder.mkdirs() && !folder.isDirectory()) {
              fail("Picture directory can not be created.");
              return;
            }

            File file = new File(folder, filename);

            // An existing file is never overwritten. Both an existing file and a directory of that
            // name are reported as an error.
            if (!file.isDirectory() && !file.exists()) {
              ByteArrayOutputStream bos = new ByteArrayOutputStream();
              // The bitmap is compressed fully into memory before the file is opened, so a failure
              // here leaves no empty file behind.
              bitmap.compress(format, 100, bos);

              is = new ByteArrayInputStream(bos.toByteArray());
              os = new FileOutputStream(file);

              StreamUtils.copy(is, os);

              if (callback != null) {
                callback.onSuccess(file.getPath());
              }

            } else {
              fail("Path already exists.");
            }

          } catch (Exception e) {
            fail("Bitmap storage has failed. " + e.getMessage());
          } finally {
            // Both streams are closed whether the copy succeeded or threw. Either may still be
            // null.
            StreamUtils.closeQuietly(is);
            StreamUtils.closeQuietly(os);
          }
        }

        // Every failure path goes through here and is silent when there is no callback.
        private void fail(String message) {
          if (callback != null) {
            callback.onError(new DataException(message));
          }
        }
      })
      .buildAndRun();
  }

  /**
   * Resulting actions from saveBitmap method (Success/Failure)
   */
  public interface SaveCallback {

    /**
     * Successful callback
     *
     * @param filePath the path of the saved file.
     */
    void onSuccess(String filePath);

    /**
     * Unsuccessful callback
     *
     * @param exception the cause of the failure.
     */
    void onError(DataException exception);
  }

}
