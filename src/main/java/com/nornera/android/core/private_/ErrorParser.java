/*
 * Turns the "errors" array of a JSON response into a DataException by passing each entry to the
 * registered handlers, which signal a specific failure by throwing.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import com.nornera.android.core.CoreLogConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public final class ErrorParser
{
  private static final String TAG = ErrorParser.class.getSimpleName();

  private final List<ErrorHandler> handlers = new ArrayList<ErrorHandler>();

  public void addHandler(ErrorHandler handler)
  {
    handlers.add(handler);
  }

  /**
   * Returns null when "errors" is missing or empty. The first exception a handler throws ends the
   * scan and gets the response attached; if no handler throws, a generic exception quotes the
   * first error.
   */
  public DataException parse(JSONObject response)
          throws JSONException
  {
    DataException exception = null;

    if (response.has("errors"))
    {
      JSONArray errors = response.getJSONArray("errors");

      if (CoreLogConfig.isDebug())
        Log.d(TAG, "Response errors: " + errors);

      if (errors.length() > 0)
      {
        for (int i = 0; i < errors.length(); i++)
        {
          try
          {
            dispatchError(errors.getString(i));
          }
          catch (DataException e)
          {
            exception = e;
            exception.setResponse(response);
            break;
          }
        }
        if (exception == null)
          exception = new DataException("Request error: " + errors.getString(0));
      }
    }

    return exception;
  }

  /**
   * For "auth.expired#Token expired" the code is "auth.expired" and the group is "auth"; every
   * matching handler runs, in the order it was added.
   */
  private void dispatchError(String errorMessage) throws DataException
  {
    // The error code is represented in the first part of the message ("error.code#error.message").
    String errorCode = errorMessage.split("#", 2)[0];

    // An entry that is empty or starts with "#" leaves no token, and nextToken throws
    // NoSuchElementException.
    String errorGroup = new StringTokenizer(errorCode, ".").nextToken();

    for (ErrorHandler handler : handlers)
    {
      if (handler.matches(errorGroup))
        handler.handle(errorCode);
    }
  }
}
