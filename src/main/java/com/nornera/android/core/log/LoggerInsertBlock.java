/*
 * Background block that adds one log row to the FileLogger table. It stamps the row with the time
 * it runs, not the time it was created.
 */
package com.nornera.android.core.log;

import android.content.ContentValues;
import android.content.Context;

import com.nornera.android.core.private_.DatabaseWrapper;
import com.nornera.android.core.private_.RunnableBlock;

final class LoggerInsertBlock extends RunnableBlock {

    final Context context;

    final String message;

    LoggerInsertBlock(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        FileLogger logger = FileLogger.getInstance(context);
        // Locking on the singleton serializes this block with the synchronized FileLogger methods,
        // so an insert cannot overlap a read, a dump or table creation.
        synchronized (logger) {
            ContentValues values = new ContentValues();
            // The column names here must match FileLogger's COL_DATE, COL_MESSAGE and TABLE_NAME.
            values.put("date", System.currentTimeMillis());
            values.put("message", this.message);
            try {
                DatabaseWrapper db = logger.databaseManager.open();
                // If the database cannot be opened the message is dropped; the manager is closed
                // on every path, as open() counts even a failed open.
                if (db == null) {
                    return;
                }
                db.insert("entries", values);
            } finally {
                logger.databaseManager.close();
            }
        }
    }

}
