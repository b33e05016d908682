/*
 * Handles the two-item menu shown on a long tap of a USSD number in SimSettingsActivity. Position
 * 0 opens UssdNumberSettingsActivity for that number. Any other position raises the delete
 * confirmation, whose OK runs UssdSaveListener.
 */
package com.syvetia.ussdchecker.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.syvetia.ussdchecker.ui.SimSettingsActivity;
import com.syvetia.ussdchecker.ui.list.RowAdapter;
import com.syvetia.ussdchecker.ui.list.RowItem;
import com.syvetia.ussdchecker.ui.ussdnumbersettings.UssdNumberSettingsActivity;

final class UssdNumberOptionListener implements DialogInterface.OnClickListener {
    private final Activity context;

    UssdNumberOptionListener(Activity context) {
        super();
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SimSettingsActivity listActivity = (SimSettingsActivity) context;
        // The activity's selected index identifies the long-tapped row; the context must be a
        // SimSettingsActivity.
        RowItem clickedItem = ((RowAdapter) (listActivity
                .getListAdapter())).getItem(listActivity
                .getSelectedIndex());

        if (which == 0) {
            Intent listIndicators = new Intent(listActivity,
                    UssdNumberSettingsActivity.class);
            // The number is passed as its row title under the "ussd_number" key.
            listIndicators.putExtra("ussd_number", clickedItem.getTitle());
            listActivity.startActivity(listIndicators);
        } else {
            DialogFactory.showDialog(
                    DialogRequest.USSD_NUMBER_DELETE_NOTIFICATION, context);
        }
    }
}
