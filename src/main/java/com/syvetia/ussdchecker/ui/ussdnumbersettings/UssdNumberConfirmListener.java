/*
 * Handles OK in the code input dialog. It rejects a code already stored for this SIM unless it is
 * the current one. When the code changes, it first deletes the old code's data, then dials the new
 * code. Deletion runs from dependents up: widget links, indicator values, indicators, then the
 * code row; removed alarms are then cancelled and the widget update broadcast is sent. The result
 * is handled by the activity's onActivityResult, which inserts a new row because ussdId has been
 * cleared.
 */
package com.syvetia.ussdchecker.ui.ussdnumbersettings;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Toast;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.AlarmScheduler;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.IndicatorValueTable;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.database.tables.WidgetIndicatorTable;
import com.syvetia.ussdchecker.queue.Request;
import com.syvetia.ussdchecker.queue.RequestHolder;
import com.syvetia.ussdchecker.model.UssdState;
import com.syvetia.ussdchecker.ui.list.RowAdapter;
import com.syvetia.ussdchecker.ui.list.RowItem;
import com.syvetia.ussdchecker.widget.UssdWidget;

final class UssdNumberConfirmListener implements DialogInterface.OnClickListener {
    private final UssdNumberSettingsActivity activity;


    public UssdNumberConfirmListener(UssdNumberSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        EditText editText = (EditText) ((AlertDialog) dialogInterface).findViewById(R.id.dialog_input);

        // check if we already registered this ussd number
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        UssdTable ussdNumberDao = new UssdTable();

        // A stored duplicate counts as an error only when it differs from the activity's own code;
        // confirming the unchanged code falls through and dials it again.
        if (ussdNumberDao.existsBySsnAndNumber(telephonyManager.getSimSerialNumber(), editText.getText().toString()) &&
                (activity.ussdNumber == null || !activity.ussdNumber.equals(editText.getText().toString())))
        {
            activity.showDialog(7);
        }
        else if (editText.getText().length() > 0)
        {
            // Old data is removed only when a code was already stored and the entered code differs
            // from it.
            if (activity.ussdNumber != null && !activity.ussdNumber.equals(editText.getText().toString()) && activity.ussdId != null)
            {
                long oldUssdId = activity.ussdId;
                WidgetIndicatorTable widgetIndicatorDao = new WidgetIndicatorTable();
                widgetIndicatorDao.deleteByUssdId(oldUssdId);

                IndicatorValueTable indicatorValueDao = new IndicatorValueTable();
                indicatorValueDao.deleteByUssdId(oldUssdId);

                IndicatorTable indicatorDao = new IndicatorTable();
                indicatorDao.deleteByUssdId(oldUssdId);

                UssdTable ussdDao = new UssdTable();
                ussdDao.deleteById(oldUssdId);

                AlarmScheduler.cancelRemoved();

                Intent pIntent = new Intent(UssdWidget.updateAction);
                PendingIntent pi = PendingIntent.getBroadcast(UssdCheckerApp.getContext(), 0, pIntent, 0);
                try {
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

                // With ussdId null, the roaming and interval rows stay inactive until the new code
                // is saved.
                activity.ussdId = null;
            }

            RowAdapter rowAdapter = (RowAdapter) activity.getListAdapter();

            activity.ussdNumber = editText.getText().toString();
            RowItem listItem = rowAdapter.getItem(0);
            listItem.setTitle(activity.ussdNumber);

            try {
                // Unlike the refresh in the activity, this Request carries no id. The '#' encoding
                // to %23 matches the activity's refresh.
                Request request = new Request();
                request.setResponse(UssdState.USSD_SENDING);
                RequestHolder.setCurrent(request);

                String number = editText.getText().toString().replaceAll("#", Uri.encode("#"));

                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));

                activity.startActivityForResult(callIntent, 0);

            } catch (Exception e) {
                // Any failure to start the call only shows a short toast; ussdNumber and the first
                // row keep the new code.
                Toast.makeText(activity, R.string.ussd_call_failed_message, Toast.LENGTH_SHORT).show();
            }

            // Redraws the list so the retitled first row appears.
            activity.onContentChanged();
        }
    }
}
