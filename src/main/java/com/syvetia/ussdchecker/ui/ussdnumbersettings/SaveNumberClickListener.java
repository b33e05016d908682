/*
 * Saves a newly titled indicator from the title dialog. The title comes from the dialog's input
 * field, and the value comes from the current request's response text, which ResponseParser splits
 * into amounts. If existsTitle reports the title as taken, dialog 8 is shown and nothing is saved.
 * Otherwise an indicator row and its first value are inserted, the selected row is updated and the
 * widget update broadcast is sent. The list position minus firstIndicatorPosition picks both the
 * indicator's index and the amount that is stored.
 */
package com.syvetia.ussdchecker.ui.ussdnumbersettings;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.IndicatorValueTable;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.queue.RequestHolder;
import com.syvetia.ussdchecker.ui.list.RowItem;
import com.syvetia.ussdchecker.util.ResponseParser;
import com.syvetia.ussdchecker.widget.UssdWidget;

import java.util.List;

final class SaveNumberClickListener implements DialogInterface.OnClickListener {

    private final UssdNumberSettingsActivity activity;

    public SaveNumberClickListener(UssdNumberSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final EditText input = (EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_input);
        // The response is split before the title check, so this runs even when the title is
        // rejected.
        final List<String[]> amounts = ResponseParser.splitAmounts(RequestHolder.getCurrent().getText());
        final TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        final UssdTable ussdTable = new UssdTable();
        final IndicatorTable indicatorTable = new IndicatorTable();
        final IndicatorValueTable indicatorValueTable = new IndicatorValueTable();
        final Integer indicatorId = activity.indicatorId;
        // The activity's current indicatorId is passed with the title to the existence check.
        if (indicatorTable.existsTitle(input.getText().toString(), indicatorId)) {
            activity.showDialog(8);
        } else {
            final RowItem item = (RowItem) activity.getListAdapter().getItem(activity.selectedPosition);
            item.setTitle(input.getText().toString());
            // The index is the list position minus firstIndicatorPosition. For example, position 5
            // with a first position of 4 gives index 1.
            final long iid = indicatorTable.insertIndicator(
                    ussdTable.getIdBySsnAndNumber(telephonyManager.getSimSerialNumber(), activity.ussdNumber), //ussd id
                    input.getText().toString(), //title
                    0,
                    activity.selectedPosition - UssdNumberSettingsActivity.firstIndicatorPosition // index
                );
            // Double.valueOf throws NumberFormatException if the chosen amount is not a number. An
            // index past the end of amounts throws IndexOutOfBoundsException before anything is
            // stored.
            indicatorValueTable.insertValue(iid,
                    Double.valueOf(amounts.get(
                            activity.selectedPosition - UssdNumberSettingsActivity.firstIndicatorPosition //index
                    )[0]));
            // The row shows the raw amount string, while the table holds its parsed Double.
            item.setText(amounts.get(
                    activity.selectedPosition - UssdNumberSettingsActivity.firstIndicatorPosition)[0]);
            final Intent _intent = new Intent(UssdWidget.updateAction);
            final PendingIntent _pintent = PendingIntent.getBroadcast(
                    UssdCheckerApp.getContext(), 0, _intent, 0);
            try {
                // The broadcast makes UssdWidget redraw its widgets from the rows just written; a
                // cancelled PendingIntent is only logged.
                _pintent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
            // Refreshes the activity's views so the retitled row is shown.
            activity.onContentChanged();
        }
    }
}
