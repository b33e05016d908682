/*
 * Button handler for the duplicate-code dialog: it cancels that dialog, then reopens the
 * activity's code input dialog (id 1) so another code can be entered.
 */
package com.syvetia.ussdchecker.ui.ussdnumbersettings;

import android.content.DialogInterface;

/**
 * On click cancel dialog and show the ussd number input dialog again
 */
final class CancelRetryListener implements DialogInterface.OnClickListener {
    private final UssdNumberSettingsActivity activity;

    public CancelRetryListener(UssdNumberSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        activity.showDialog(1);
    }
}
