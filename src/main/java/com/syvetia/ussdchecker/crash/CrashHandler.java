/*
 * Catches any exception no thread handles, has CrashReporter write a report file for it, and then
 * passes the same exception on to the handler that was the default when this object was built.
 */
package com.syvetia.ussdchecker.crash;

import android.content.Context;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        // The previous default is read before this object can be installed, so it is not this
        // handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.context = context;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable exception) {
        CrashReporter.report(context, exception);
        defaultHandler.uncaughtException(thread, exception);
    }
}
