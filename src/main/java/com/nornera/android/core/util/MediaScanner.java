package com.nornera.android.core.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

/**
 * A utility class to scan for a media file in order to be visible to external content providers.
 * There is no way to cancel an scan in progress or check for pending scans.
 */
public class MediaScanner {

  @VisibleForTesting
  protected final Context context;
  @VisibleForTesting
  final String path;
  @VisibleForTesting
  final String mimeType;
  private MediaScannerConnection connection;

  /**
   * Instantiate a new MediaScanner.
   *
   * @param context The application context.
   * @param path    The absolute path of the media file.
   */
  public MediaScanner(@NonNull Context context, @NonNull String path) {
    this(context, path, null);
  }

  /**
   * Instantiate a new MediaScanner.
   *
   * @param context  The application context.
   * @param path     The absolute path of the media file.
   * @param mimeType The media mime type or null if unknown.
   */
  MediaScanner(@NonNull Context context, @NonNull String path, @Nullable String mimeType) {
    this.context = context;
    this.path = path;
    this.mimeType = mimeType;
  }

  /**
   * Initiate a media file scan.
   * Only one scan can be started per instance.
   *
   * @param listener The {@link MediaScanner.ScanListener} to trigger callbacks at the completion
   *                 of the scan.
   *
   * @return true if the scan was executed. False otherwise.
   */
  public boolean scan(@Nullable final ScanListener listener) {

    if (connection != null) {
      // Each instance scans at most once, so a second call returns false even after the first scan
      // has finished.
      return false;
    }

    // The field is assigned before connect() so that the callbacks below, which read it, find it
    // set. The application context keeps the service binding from holding on to a shorter-lived
    // context.
    connection = new MediaScannerConnection(context.getApplicationContext(),
        new MediaScannerConnection.MediaScannerConnectionClient() {

          @Override
          public void onMediaScannerConnected() {
            try {
              // Any failure to start the scan releases the connection and goes to the listener as
              // onError, and no onScanned follows.
              connection.scanFile(path, mimeType);
            } catch (Throwable t) {
              connection.disconnect();
              if (listener != null) {
                listener.onError();
              }
            }
          }

          @Override
          public void onScanCompleted(String path, Uri uri) {
            try {
              // The connection is released before the listener runs, so a listener that throws
              // cannot leave the service bound.
              connection.disconnect();
              if (listener != null) {
                // A null uri means the file was not added to the media store, so it is reported as
                // an error.
                if (uri == null) {
                  listener.onError();
                } else {
                  listener.onScanned(path);
                }
              }
            } catch (Throwable t) {
              if (listener != null) {
                listener.onError();
              }
            }
          }

        }
    );

    connection.connect();

    return true;
  }

  /**
   * Callback for the scan completion.
   */
  public interface ScanListener {

    /**
     * Triggered if the scan was completed successfully.
     *
     * @param path the media absolute path.
     */
    void onScanned(String path);

    /**
     * Triggered if an error occurs while scanning the media.
     */
    void onError();
  }

}
