package com.nornera.android.core.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Controls the task to read the entries from the database and upload it to the server, taking care of both
 * receiving data, uploading, receiving answers and errors also the deletion when necessary.
 */
public class DataController implements TimerListener
{

  private static final String TAG = Logger.getTag(DataController.class);

  // Cycle's controller name, appended to the id to build the key under which the cycle is stored.
  private static final String CONTROLLER_NAME = "DataController";

  private Context context;             // Current context
  @VisibleForTesting
  public AnalyticsConfig config;  // The analytics config to set time and size limits.
  @VisibleForTesting
  public EventStorage storage; // The storage
  @VisibleForTesting
  public RecordProcessor processor;       // Serializes the entries into request bodies
  @VisibleForTesting
  public DataRequestor<byte[]> requestor; // The data requestor
  private TimerControl scheduler;                   // Handles the cycles that will read the database and upload data
  // to the server.
  private Thread.UncaughtExceptionHandler
      exceptionHandler;  // The unhandled exception handler that will treat and report exceptions
  private boolean enabled;                          // Flag that indicates if the uploader is enabled, if it is not
  // no upload will be done.
  private PrivacyStatus connectionFilter;              // Optional filter that must allow the upload
  private AtomicBoolean
      sending;                      // Flag that prevents simultaneous sends (thread-safety matter)
  private String
      id;                                // The ID of the controller, used as prefix of the key under
  // which the cycle is stored.
  private HttpRequest service;

  @VisibleForTesting
  protected DataController(Builder builder)
  {
    context = builder.context;
    config = builder.config;
    storage = builder.storage;
    processor = builder.processor;
    requestor = builder.requestor;
    exceptionHandler = builder.exceptionHandler;
    connectionFilter = builder.connectionFilter;
    id = builder.id;
    service = builder.service;
    enabled = false;
    sending = new AtomicBoolean(false);
    scheduler = new PeriodicTimer(readCycle(),
        config.getTentativeTransmissionsInterval(),
        this);
  }

  public HttpRequest getService()
  {
    return this.service;
  }

  /**
   * Only a real change of state acts, so calling this twice with the same value never schedules or
   * cancels the timer twice.
   */
  public void setEnabled(boolean enabled)
  {
    if (!this.enabled && enabled)
    {
      this.enabled = true;
      scheduler.schedule();
      return;
    }
    if (this.enabled && !enabled)
    {
      this.enabled = false;
      scheduler.cancel();
    }
  }

  /**
   * Upload an entry using the data processor right away.
   *
   * @param record The data entry to upload.
   */
  public void upload(final EventEntry record)
  {
    uploadIfAllowed(record, false);
  }

  /**
   * Upload an entry using the data processor right away.
   *
   * @param record The data entry to upload.
   */
  public void uploadIfAllowed(final EventEntry record, final boolean mustUpload)
  {
    if(!isUploadAllowed() && !mustUpload)
      return;

    try
    {
      if(record == null)
        return;

      List<EventEntry> list = new ArrayList<>();
      list.add(record);

      RequestBody body = processor.serialize(list);

      if(body != null)
      {
        requestor.send(body, service, new Callback<byte[]>()
        {
          @Override
          public void onSuccess(byte[] data)
          {

          }

          @Override
          public void onError(DataException error)
          {
            // Keeps mustUpload so a forced entry is still queued even when upload is no longer
            // allowed.
            uploadAsyncIfAllowed(record, mustUpload);
          }
        });
      }
    }
    catch (Throwable t)
    {
      // Unlike the error callback this drops mustUpload, so the entry is only queued if upload is
      // allowed.
      this.uploadAsync(record);
    }
  }

  /**
   * Upload an entry to the database, the actual sending of data will take place in an other thread,
   * later.
   *
   * @param record The data entry to upload.
   */
  public void uploadAsync(final EventEntry record)
  {
    uploadRecord(record, false, false, null);
  }

  /**
   * Upload an entry to the database, the actual sending of data will take place in an other thread,
   * later.
   *
   * @param record The data entry to upload.
   */
  public void uploadAsyncIfAllowed(final EventEntry record, final boolean mustUpload)
  {
    uploadRecord(record, false, mustUpload, null);
  }

  /**
   * Upload an entry to the database and callbacks with the result from the request
   * @param record event record to be stored
   * @param flush should flush after storing event
   * @param callback The result from the request
   */
  public void uploadWithCallback(final EventEntry record, final boolean flush, final Callback<byte[]> callback)
  {
    uploadRecord(record, flush, false, callback);
  }

  /**
   * Upload an entry to the database, the actual sending of data will take place in an other thread,
   * later and callback with the result from the request
   *
   * @param record The data entry to upload.
   * @param flush If the pending data should be sent right after storing the entry
   * @param mustUpload If the entry should be handled even when uploading is not allowed
   * @param callback The result from the request
   */
  public void uploadRecord(final EventEntry record, final boolean flush, final boolean mustUpload, final Callback<byte[]> callback)
  {
    if(!isUploadAllowed() && !mustUpload)
      return;

    Task.builder()
        .setDefaultExecutor(ThreadPools.getBackgroundPool())
        .addStep(new RunnableBlock()
        {
          @Override
          public void run()
          {
            if (storage.enqueue(record) != EventStorage.STORED || flush)
            {
              sendPending(new Callback<byte[]>()
              {
                @Override
                public void onSuccess(byte[] data)
                {
                  if(callback != null)
                    callback.onSuccess(data);
                }

                @Override
                public void onError(DataException error)
                {
                  // The unsent entries stay stored for a later cycle, so the storage is trimmed to its
                  // limits.
                  storage.trim();

                  if(callback != null)
                    callback.onError(error);
                }
              });
            }

            if(!flush && callback != null)
              callback.onSuccess(null);
          }
        })
        .setOnFailure(new ErrorHandlerBlock()
        {
          @Override
          public void handle(Throwable throwable)
          {
            if(callback != null)
            {
              callback.onError(new DataException(throwable));

              // Without flush the caller still gets its null success after the error, matching the
              // normal path.
              if(!flush)
                callback.onSuccess(null);
            }
          }
        })
        .setUncaughtExceptionHandler(exceptionHandler)
        .buildAndRun();
  }

  /**
   * This will remove the specified records from the storage.
   *
   * @param ids The IDs of the records to remove.
   */
  public void removeRecords(final List<String> ids)
  {
    Task.builder()
        .setDefaultExecutor(ThreadPools.getBackgroundPool())
        .addStep(new RunnableBlock()
        {
          @Override
          public void run()
          {
            storage.removeByIds(ids);
          }
        })
        .setUncaughtExceptionHandler(exceptionHandler)
        .buildAndRun();
  }

  /**
   * Flush the data storage
   */
  public void flush()
  {
    Task.builder()
        .setDefaultExecutor(ThreadPools.getBackgroundPool())
        .addStep(new RunnableBlock()
        {
          @Override
          public void run()
          {
            storage.clear();
          }
        })
        .setUncaughtExceptionHandler(exceptionHandler)
        .buildAndRun();
  }

  /**
   * Determines whether the sending of data is allowed or not depending on the configuration and the connection policy.
   * @return A boolean indicating if the sending of data is allowed.
   */
  private boolean isUploadAllowed()
  {
    // If the config states the collection of data is disabled, return false
    if(!config.isEnabled())
      return false;

    // If there's no policy of connection or the policy is a positive one (connection allowed)
    // return true. Otherwise return false.
    return  connectionFilter == null || connectionFilter.isDataCollectionAllowed();
  }


  /**
   * Sends all the unsent (no matter when) records to the server.
   */
  private void sendPending(final Callback<byte[]> callback)
  {
    // Only one send runs at a time; a call made while a send is in progress is dropped and its
    // callback is never invoked.
    if(sending.compareAndSet(false, true))
    {
      sendStoredData(new Callback<byte[]>()
      {
        @Override
        public void onSuccess(byte[] data)
        {
          callback.onSuccess(data);
          // The flag is cleared after the callback, so a send started from inside the callback is
          // still rejected.
          sending.set(false);
        }

        @Override
        public void onError(DataException error)
        {
          callback.onError(error);
          sending.set(false);
        }
      });
    }
  }

  /**
   * This will read all records from the storage and dump them into the server.
   */
  private void sendStoredData(@NonNull final Callback<byte[]> callback)
  {
    Task.builder()
        .setDefaultExecutor(ThreadPools.getBackgroundPool())
        .addStep(new RunnableBlock()
        {
          @Override
          public void run() throws Throwable
          {
            // Check if device has a connection.
            if (!ConnectivityChecker.isConnectedOrConnecting(context))
            {
              callback.onError(new DataException("Error: Please check internet connection!"));
              return;
            }

            // Reads from storage with false as the argument; a null or empty result counts as
            // success with no data.
            List<EventEntry> eventsList = storage.getItems(false);

            if(eventsList == null || eventsList.size() == 0) // Check if there is any event in the events list
            {
              // No events to be sent. Nothing to do here.
              callback.onSuccess(null);
              return;
            }

            LinkedList<List<String>> batches = buildBatches(eventsList);
            sendBatches(batches, callback);
          }
        })
        .setOnFailure(new ErrorHandlerBlock()
        {
          @Override
          public void handle(Throwable throwable) throws Throwable
          {
            callback.onError(new DataException(throwable));
          }
        })
        .setUncaughtExceptionHandler(exceptionHandler)
        .buildAndRun();
  }

  /**
   * Splits entries into lists of row ids. With V2 enabled a new batch starts when adding an entry
   * would exceed the max request size, e.g. sizes 40, 40, 40 with a 100 limit give [40, 40] and
   * [40]. With V2 off everything goes in one batch. An empty input still yields one empty batch,
   * and a single entry larger than the limit gets a batch of its own.
   */
  @VisibleForTesting
  LinkedList<List<String>> buildBatches(List<EventEntry> entries)
  {
    // Data list from already loaded eventListItem
    List<String> currentBatch = new ArrayList<String>();

    // List of batches.
    LinkedList<List<String>> batches = new LinkedList<>();

    // Cursor size.
    long cumulativeSize = 0;

    for (EventEntry entry : entries)
    {
      if(config.isV2Enabled() && !currentBatch.isEmpty() && cumulativeSize + entry.getBinarySize() > config.getMaxRequestSize())
      {
        // It's beyond the max request size. Create a new batch.
        cumulativeSize = 0;
        batches.add(currentBatch);
        currentBatch = new ArrayList<>();
      }

      cumulativeSize += entry.getBinarySize();
      currentBatch.add(Integer.toString(entry.getRowId()));
    }

    // Closes the last batch.
    batches.add(currentBatch);

    return batches;
  }

  /**
   * Sends cursor data.
   */
  @VisibleForTesting
  void sendBatches(final LinkedList<List<String>> batches, final Callback<byte[]> callback)
  {
    if(batches.isEmpty())
    {
      callback.onSuccess(new byte[0]);
      return;
    }

    try {

      final List<String> batch = batches.pop();

      sendBatch(batch, new Callback<byte[]>() {
        @Override
        public void onSuccess(byte[] data) {
          // Deletes the sent rows by their ids.
          storage.removeByIds(batch);
          sendBatches(batches, callback);
        }

        @Override
        public void onError(DataException error) {
          callback.onError(error);
        }
      });
    }
    catch (Throwable throwable)
    {
      callback.onError(new DataException(throwable));
    }
  }

  /**
   * Sends the data to the server.
   */
  private void sendBatch(List<String> batch, final Callback<byte[]> callback) throws IOException
  {
    List<EventEntry> entries = storage.find(batch);

    if(entries != null)
    {
      RequestBody body = processor.serialize(entries);

      if (body != null)
      {
        // Only send data if it is smaller than the Limit Size for WWANs,
        // or if the device is connected to Wi-Fi.
        if (body.getData().length > config.getLimitWWANSize() &&
            !ConnectivityChecker.isWifiConnected(context))
        {
          callback.onError(new DataException("Error: Data is too big to be sent through mobile networks, try to connect to wifi!"));
        }
        else
        {
          requestor.send(body, service, callback);
        }
      }
      else
      {
        callback.onError(new DataException("Error: Could not process storage dump data!"));
      }
    }
    else
    {
      callback.onError(new DataException("Error: Could not read the stored data!"));
    }
  }

  /**
   * Gets the cycle value from the shared preferences.
   *
   * @return The cycle.
   */
  private long readCycle()
  {
    // The key is the id followed by the controller name, e.g. id "ads" gives "adsDataController";
    // it defaults to 0 when nothing is stored.
    return preferences().getLong(id + CONTROLLER_NAME, 0);
  }

  /**
   * Retrieve the preferences section
   *
   * @return The preferences section
   */
  private SdkPreferences.PreferenceSection preferences()
  {
    return SdkPreferences.getInstance(CoreContext.getContext()).
        getSection("com.nornera.android.core.config.CyclicReloader");
  }

  /**
   * Store the cycle in the shared preferences
   *
   * @param cycle The current cycle
   */
  private void storeCycle(long cycle)
  {
    preferences()
        .putLong(id + CONTROLLER_NAME, cycle)
        .commit();
  }

  /**
   * Receives the cycle value when it changes.
   *
   * @param tick The new cycle value.
   */
  @Override
  public void onTick(long tick)
  {
    // The tick is stored before sending so the cycle survives a restart even if the send fails.
    storeCycle(tick);
    if (enabled)
    {
      sendPending(new Callback<byte[]>()
      {
        @Override
        public void onSuccess(byte[] data) { }

        @Override
        public void onError(DataException error) { }
      });
    }
  }

  /**
   * On the case that the timer throws an exception.
   *
   * @param t The throwable object.
   */
  @Override
  public void onError(Throwable t)
  {
  }

  /**
   * Forwards uncaught exceptions to the controller's exception handler.
   */

  public void uncaughtException(Thread thread, Throwable ex)
  {
    if (exceptionHandler != null)
    {
      exceptionHandler.uncaughtException(thread, ex);
    }
  }

  public static class Builder
  {
    private Context context;
    private AnalyticsConfig config;
    private RecordProcessor processor;
    private DataRequestor<byte[]> requestor;
    private EventStorage storage;
    private Thread.UncaughtExceptionHandler exceptionHandler;
    private PrivacyStatus connectionFilter;
    private String id;
    private HttpRequest service;

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setConfig(AnalyticsConfig config)
    {
      this.config = config;
      return this;
    }

    public Builder setStorage(EventStorage database)
    {
      this.storage = database;
      return this;
    }

    public Builder setProcessor(RecordProcessor processor)
    {
      this.processor = processor;
      return this;
    }

    public Builder setRequestor(DataRequestor<byte[]> requestor)
    {
      this.requestor = requestor;
      return this;
    }

    public Builder setExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
      this.exceptionHandler = uncaughtExceptionHandler;
      return this;
    }

    public Builder setConnectionFilter(PrivacyStatus connectionFilter)
    {
      this.connectionFilter = connectionFilter;
      return this;
    }

    public Builder setId(String id)
    {
      this.id = id;
      return this;
    }

    public Builder setService(HttpRequest service)
    {
      this.service = service;
      return this;
    }

    /**
     * Every dependency except the connection filter is required; build throws through Validator
     * when one is null.
     */
    public DataController build()
    {
      Validator.notNull(context, "Context");
      Validator.notNull(config, "Data Controller Config");
      Validator.notNull(id, "Id");
      Validator.notNull(service, "Service");
      Validator.notNull(storage, "Storage");
      Validator.notNull(processor, "Processor");
      Validator.notNull(requestor, "Requestor");
      Validator.notNull(exceptionHandler, "Uncaught Exception Handler");
      return new DataController(this);
    }
  }
}
