/*
 * Receives throwables to log, with their tag and level.
 */
package com.nornera.android.core.log;

import com.nornera.android.core.CoreLogConfig;

public interface LogSink {

    void log(String tag, Throwable t, CoreLogConfig.Level level);

}
