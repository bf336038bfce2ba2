/*
 * One shared instance becomes the process-wide uncaught-exception handler when init runs, and init
 * also stores the context whose package name goes into the log line.
 */
package com.lorlania.kangxi.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with its stack trace, then hands it on to the handler that was
 * installed before.
 */
public class CatchHandler implements Thread.UncaughtExceptionHandler {

    private static final CatchHandler INSTANCE = new CatchHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static CatchHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A repeated init keeps the handler saved earlier; saving itself would make it call itself
        // on each crash.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CatchHandler", context.getPackageName() + " crashed in " + thread.getName(), ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
