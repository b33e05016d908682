/*
 * Handler for the roaming info dialog's OK button. Only that button opens the code input dialog
 * (id 1).
 */
package com.syvetia.ussdchecker.ui.ussdnumbersettings;

import android.content.DialogInterface;

/**
 * On positive click show the dialog for input of ussd number
 */
final class RoamingRetryListener implements DialogInterface.OnClickListener {
    private final UssdNumberSettingsActivity activity;

    public RoamingRetryListener(UssdNumberSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE) activity.showDialog(1);
    }
}
