/*
 * DataException that wraps another throwable; DataException.isRecoverable treats it as
 * recoverable.
 */
package com.nornera.android.core.private_;

/**
 * Wraps another throwable in a DataException.
 */

public class WrappedException extends DataException
{

  private static final long serialVersionUID = 965524162439211216L;

  public WrappedException()
  {
  }

  public WrappedException(String detailMessage, Throwable cause)
  {
    super(detailMessage, cause);
  }

  public WrappedException(String message)
  {
    super(message);
  }

  /**
   * The message is describe(cause), e.g. "IOException: timeout" for IOException("timeout").
   */
  public WrappedException(Throwable cause)
  {
    this(describe(cause), cause);
  }

}
