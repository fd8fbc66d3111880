/*
 * Error block that sends failures to the shared FileLogger's database manager. The singleton is
 * looked up with the stored context each time the block handles an error.
 */
package com.nornera.android.core.log;

import android.content.Context;

import com.nornera.android.core.private_.ErrorHandlerBlock;

final class LoggerErrorHandler extends ErrorHandlerBlock {

    final Context context;

    LoggerErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Throwable error) throws Throwable {
        FileLogger logger = FileLogger.getInstance(context);
        logger.databaseManager.handleError(error);
    }

}
