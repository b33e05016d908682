/*
 * Common base for the list screens. On creation it installs a CrashHandler as the process-wide
 * default uncaught-exception handler, and on every resume it runs the dialing preflight check.
 */
package com.syvetia.ussdchecker.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;

import com.syvetia.ussdchecker.crash.CrashHandler;
import com.syvetia.ussdchecker.crash.CrashReporter;
import com.syvetia.ussdchecker.util.PreflightChecker;

public class BaseListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof test stops the handler from being installed twice, so a pending crash
        // report is offered only by the first screen that installs it.
        if (! (handler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
            CrashReporter.getInstance().showPendingReport(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A failed canDial result is only written to the debug log here.
        if(!PreflightChecker.canDial(this)){
            Log.d("USSDChecker", this.getClass().getCanonicalName() + " check phone failed - finish activity");
        }
    }
}
