package com.nornera.android.core.private_;

/**
 * UrlException for a request that timed out; it can carry a message, a url and a cause together.
 */
public class RequestTimeoutException extends UrlException
{
  private static final long serialVersionUID = 923300603468629418L;

  /**
   * Leaves message, cause and url unset.
   */
  public RequestTimeoutException()
  {

  }

  public RequestTimeoutException(String message, String url, Throwable e)
  {
    super(message, url, e);
  }

  public RequestTimeoutException(String message)
  {
    super(message);
  }

}
