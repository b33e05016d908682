/*
 * Acknowledges the duplicate-indicator alert by cancelling it and reopening an edit dialog. This
 * is SET_INDICATOR when raised from UssdNumberSettingsActivity, otherwise SET_INDICATOR_TITLE,
 * which starts empty since showDialog passes no initial value.
 */
package com.syvetia.ussdchecker.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.syvetia.ussdchecker.ui.ussdnumbersettings.UssdNumberSettingsActivity;

final class IndicatorDialogCancelListener implements DialogInterface.OnClickListener {

    private final Activity context;

    IndicatorDialogCancelListener( Activity context) {
        super();
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (context instanceof UssdNumberSettingsActivity) {
            DialogFactory.showDialog(DialogRequest.SET_INDICATOR,  context);
        } else {
            DialogFactory.showDialog(DialogRequest.SET_INDICATOR_TITLE,  context);
        }
    }
}
