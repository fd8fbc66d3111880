/*
 * Common parent of the request-specific DataException subtypes, so request failures can be caught
 * apart from storage errors.
 */
package com.nornera.android.core.private_;

/**
 * Base class for request exceptions
 */
public class RequestException extends DataException
{

  private static final long serialVersionUID = 379313514765849112L;

  public RequestException()
  {
  }

  public RequestException(String message)
  {
    super(message);
  }

  public RequestException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
