/*
 * Deletes a USSD number and everything attached to it once the user confirms. The number's id is
 * looked up by the SIM serial from TelephonyManager and the number text. That text comes either
 * from the selected row of SimSettingsActivity or from UssdNumberSettingsActivity's field. After
 * the rows are removed it calls AlarmScheduler.cancelRemoved and broadcasts a widget update. It
 * then either drops the row from the list or closes the number's settings screen.
 */
package com.syvetia.ussdchecker.ui.dialogs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.syvetia.ussdchecker.AlarmScheduler;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.database.tables.IndicatorValueTable;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.database.tables.WidgetIndicatorTable;
import com.syvetia.ussdchecker.ui.SimSettingsActivity;
import com.syvetia.ussdchecker.ui.list.RowAdapter;
import com.syvetia.ussdchecker.ui.list.RowItem;
import com.syvetia.ussdchecker.ui.ussdnumbersettings.UssdNumberSettingsActivity;
import com.syvetia.ussdchecker.widget.UssdWidget;

final class UssdSaveListener implements DialogInterface.OnClickListener {

    private final Activity context;

    UssdSaveListener(Activity context) {
        super();
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UssdTable ussdTable = new UssdTable();
        IndicatorTable indicatorTable = new IndicatorTable();
        IndicatorValueTable indicatorValueTable = new IndicatorValueTable();
        WidgetIndicatorTable widgetIndicatorTable = new WidgetIndicatorTable();

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        Long ussdId;

        // Any activity other than SimSettingsActivity is taken to be a UssdNumberSettingsActivity
        // and cast as such.
        if (context instanceof SimSettingsActivity) {
            SimSettingsActivity listActivity = (SimSettingsActivity) context;
            RowItem clickedItem = ((RowAdapter) listActivity
                    .getListAdapter()).getItem(listActivity
                    .getSelectedIndex());

            ussdId = ussdTable.getIdBySsnAndNumber(
                    telephonyManager.getSimSerialNumber(), clickedItem.getTitle());
        } else {
            UssdNumberSettingsActivity listActivity = (UssdNumberSettingsActivity) context;
            ussdId = ussdTable.getIdBySsnAndNumber(
                    telephonyManager.getSimSerialNumber(), listActivity
                            .ussdNumber);
        }

        // Rows keyed by this ussdId are deleted from the other tables first and the number's own
        // row last, so dependents never outlive the row they point to.
        widgetIndicatorTable.deleteByUssdId(ussdId);
        indicatorValueTable.deleteByUssdId(ussdId);
        indicatorTable.deleteByUssdId(ussdId);
        ussdTable.deleteById(ussdId);

        AlarmScheduler.cancelRemoved();
        Intent widgetUpdate = new Intent(UssdWidget.updateAction);
        PendingIntent pendingUpdate = PendingIntent.getBroadcast(
                UssdCheckerApp.getContext(), 0, widgetUpdate, 0);

        try {
            pendingUpdate.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

        // The list row is removed only after the database delete, then the view is refreshed. From
        // UssdNumberSettingsActivity the screen is finished instead, because the number it shows
        // no longer exists.
        if (context instanceof SimSettingsActivity) {
            SimSettingsActivity listActivity = (SimSettingsActivity) context;
            ((RowAdapter) listActivity.getListAdapter()).removeItem(listActivity.getSelectedIndex());
            listActivity.onContentChanged();
        } else {
            ((UssdNumberSettingsActivity) context).finish();
        }
    }
}
