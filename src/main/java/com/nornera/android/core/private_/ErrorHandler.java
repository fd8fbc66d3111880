/*
 * Handles error codes from groups the handler matches, possibly by throwing.
 */
package com.nornera.android.core.private_;

public abstract class ErrorHandler
{
  public abstract boolean matches(String errorGroup);

  public abstract void handle(String errorCode) throws DataException;
}
