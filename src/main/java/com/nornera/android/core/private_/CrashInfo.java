package com.nornera.android.core.private_;

import com.nornera.android.core.Origin;

/**
 * Class that represents the occurrence of a crash and holds the reason for the crash.
 */
public class CrashInfo implements Event
{
  /**
   * All three fields take part in equals and hashCode and may be null.
   */
  private Thread thread;
  private Throwable throwable;
  private Origin origin;

  public CrashInfo(Thread thread, Throwable throwable, Origin origin)
  {
    this.thread = thread;
    this.throwable = throwable;
    this.origin = origin;
  }

  /**
   * Retrieve the affected thread.
   *
   * @return The affected thread.
   */
  public Thread getThread()
  {
    return thread;
  }

  /**
   * Retrieve the thrown exception.
   *
   * @return The exception that caused the crash.
   */
  public Throwable getThrowable()
  {
    return throwable;
  }

  /**
   * Retrieve the origin of the work that crashed.
   *
   * @return The origin of the work that crashed.
   */
  public Origin getOrigin()
  {
    return origin;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;

    if (o == null || getClass() != o.getClass())
      return false;

    CrashInfo that = (CrashInfo) o;

    // Throwable and Thread do not override equals, so in practice this compares identity.
    if (thread != null ? !thread.equals(that.thread) : that.thread != null)
      return false;
    if (throwable != null ? !throwable.equals(that.throwable) : that.throwable != null)
      return false;
    return origin != null ? origin.equals(that.origin) : that.origin == null;

  }

  @Override
  public int hashCode()
  {
    // Uses the usual 31-multiplier scheme, consistent with equals over the same nullable fields.
    int result = thread != null ? thread.hashCode() : 0;
    result = 31 * result + (throwable != null ? throwable.hashCode() : 0);
    result = 31 * result + (origin != null ? origin.hashCode() : 0);
    return result;
  }
}
