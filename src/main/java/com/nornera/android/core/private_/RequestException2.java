package com.nornera.android.core.private_;

/**
 * UrlException that can carry a message, a url and a cause together.
 */
public class RequestException2 extends UrlException
{
  private static final long serialVersionUID = 923300603468629418L;

  /**
   * Leaves message, cause and url unset.
   */
  public RequestException2()
  {

  }

  public RequestException2(String message, String url, Throwable e)
  {
    super(message, url, e);
  }

  public RequestException2(String message)
  {
    super(message);
  }

}
