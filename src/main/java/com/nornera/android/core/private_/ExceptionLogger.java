package com.nornera.android.core.private_;

import com.nornera.android.core.CoreLogConfig;
import com.nornera.android.core.log.LogSink;

/**
 * A class which holds a reference to a {@link LogSink} that all threads in the
 * dispatcher will use to log exceptions.
 */
public class ExceptionLogger {

  /**
   * A null sink makes logException do nothing.
   */
  private LogSink logger;

  public ExceptionLogger(LogSink logger) {
    this.logger = logger;
  }

  public void logException(String tag, Throwable throwable) {
    if (this.logger != null) {
      this.logger.log(tag, throwable, CoreLogConfig.Level.ERROR);
    }
  }
}
