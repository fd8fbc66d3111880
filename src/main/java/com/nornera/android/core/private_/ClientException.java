package com.nornera.android.core.private_;

/**
 * Error indicating that an invalid request was received on the server.
 */
public class ClientException extends RequestException
{

  /**
   * Fixed so serialized instances stay compatible.
   */
  private static final long serialVersionUID = 6679959297712544088L;

  public ClientException()
  {
  }

  public ClientException(String message)
  {
    super(message);
  }

  /**
   * Keeps the underlying exception as the cause for reporting.
   */
  public ClientException(String message, Exception e)
  {
    super(message, e);
  }

}
