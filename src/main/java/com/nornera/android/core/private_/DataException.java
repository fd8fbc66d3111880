/*
 * Exception for a failed request, optionally holding the server's JSON response, with static
 * helpers that describe any throwable as text and decide whether it is recoverable.
 */
package com.nornera.android.core.private_;

import org.json.JSONObject;

/**
 * Class that represents one exception that has occurred during a request.
 */
public class DataException extends Exception
{
  /**
   * Transient, so the response is dropped if the exception is serialized.
   */
  private transient JSONObject response;

  private static final long serialVersionUID = 7852792954976249038L;

  public DataException()
  {
  }

  public DataException(String message)
  {
    super(message);
  }

  public DataException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public DataException(Throwable cause)
  {
    super(cause);
  }

  public String getDescription()
  {
    return describe(this);
  }

  /**
   * Uses the message when there is one; otherwise it recurses into the cause, so a
   * RuntimeException with no message around IOException("x") gives "RuntimeException: Cause:
   * IOException: x".
   */
  public static String describe(Throwable throwable)
  {
    if (throwable != null)
    {
      if (throwable.getMessage() != null)
      {
        return throwable.getClass().getSimpleName() + ": " + throwable.getMessage();
      }
      else if (throwable.getCause() != null)
      {
        return throwable.getClass().getSimpleName() + ": Cause: " + describe(throwable.getCause());
      }
    }

    // Fallback
    return throwable + "";
  }

  public JSONObject getResponse()
  {
    return response;
  }

  public void setResponse(JSONObject response)
  {
    this.response = response;
  }

  /**
   * A WrappedException is recoverable; any other DataException is not, and a null or
   * non-DataException throwable is.
   */
  public static boolean isRecoverable(Throwable throwable)
  {
    return throwable instanceof WrappedException || (!(throwable instanceof DataException));
  }
}
