package com.nornera.android.core.private_;

/**
 * Error indicating that there was an error on the server.
 */
public class ServerException extends RequestException
{

  /**
   * Fixed so serialized instances stay compatible.
   */
  private static final long serialVersionUID = 5832245813862527327L;

  public ServerException(String message)
  {
    super(message);
  }

}
