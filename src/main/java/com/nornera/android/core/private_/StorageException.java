package com.nornera.android.core.private_;

/**
 * This exception represents a problem with the storage.
 */
public class StorageException extends DataException
{

  private static final long serialVersionUID = -8016750570813760376L;

  /**
   * Keeps the underlying exception as the cause.
   */
  public StorageException(String message, Exception e)
  {
    super(message, e);
  }

  public StorageException(String message)
  {
    super(message);
  }

}
