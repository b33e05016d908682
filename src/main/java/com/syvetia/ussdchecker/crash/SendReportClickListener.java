/*
 * Handles the send button of the pending-report dialog. It puts the report text, a subject, a
 * title and the support address from resources into a send intent. It opens a chooser so the user
 * can pick the app, then deletes the stored file and closes the dialog.
 */
package com.syvetia.ussdchecker.crash;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.syvetia.ussdchecker.R;

final class SendReportClickListener implements DialogInterface.OnClickListener {

    private final Context context;
    private final String report;
    private CrashReporter reporter;

    SendReportClickListener(CrashReporter reporter, Context context, String report) {
        this.reporter = reporter;
        this.context = context;
        this.report = report;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.app_name) + ". Support:");
        // EXTRA_EMAIL takes an array of addresses, so the single support address is wrapped in
        // one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_mail)});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Ussd Checker error report");
        intent.putExtra(Intent.EXTRA_TEXT, report);
        // The message/rfc822 type limits the chooser to apps that handle mail.
        intent.setType("message/rfc822");
        context.startActivity(Intent.createChooser(intent, "Ussd Checker error report"));
        Log.d("USSDChecker", "Send error report dialog opened!");
        // The file is deleted as soon as the chooser starts, whether or not the user goes on to
        // send.
        CrashReporter.deleteReportFile(this.context);
        dialog.cancel();
    }
}
