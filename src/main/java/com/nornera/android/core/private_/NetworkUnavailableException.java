package com.nornera.android.core.private_;

/**
 * Exception thrown when an url cannot be accessed because network is unavailable
 */
public class NetworkUnavailableException extends UrlException
{
  private static final long serialVersionUID = -2297605162404293021L;

  /**
   * The url is taken from ex only when ex is itself a UrlException.
   */
  public NetworkUnavailableException(Exception ex)
  {
    super("Network unavailable", ex);
  }

  /**
   * Carries no url and no cause.
   */
  public NetworkUnavailableException()
  {
    super("Network unavailable");
  }
}
