/*
 * Handles the discard button of the pending-report dialog. It deletes the stored report file so it
 * is not offered again, then closes the dialog.
 */
package com.syvetia.ussdchecker.crash;

import android.content.Context;
import android.content.DialogInterface;

final class DiscardReportClickListener implements DialogInterface.OnClickListener {

    private final Context context;
    private CrashReporter reporter;

    DiscardReportClickListener(CrashReporter reporter, Context context) {
        this.reporter = reporter;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CrashReporter.deleteReportFile(this.context);
        dialog.cancel();
    }
}
