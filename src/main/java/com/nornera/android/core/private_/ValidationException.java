package com.nornera.android.core.private_;

/**
 * Thrown when a class fails to validate.
 */
public class ValidationException extends RuntimeException
{

  /**
   * Unchecked, so callers need not declare it.
   */
  private static final long serialVersionUID = 8425068375794108161L;

  public ValidationException(String message)
  {
    super(message);
  }

}
