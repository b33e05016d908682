/*
 * Cancels the dialog this listener belongs to, then has the owning activity show its dialog with
 * id 3, so cancelling one dialog opens another.
 */
package com.syvetia.ussdchecker.ui.ussdnumbersettings;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    private final UssdNumberSettingsActivity activity;

    public CancelClickListener(UssdNumberSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.showDialog(3);
    }
}
