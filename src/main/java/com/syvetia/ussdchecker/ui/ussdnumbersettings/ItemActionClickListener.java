/*
 * Handles the choice made in an indicator's action dialog on the settings screen. Choice 0 opens
 * the indicator settings screen for the activity's current indicator and USSD number, and any
 * other choice deletes that indicator. Deleting resets the selected list row, removes the stored
 * data, cancels alarms and broadcasts the widget update action, which UssdWidget handles by
 * redrawing its widgets. The activity's indicatorId must hold the chosen indicator before this
 * runs, because the delete path reads it and then clears it.
 */
package com.syvetia.ussdchecker.ui.ussdnumbersettings;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;

import com.syvetia.ussdchecker.AlarmScheduler;
import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.IndicatorValueTable;
import com.syvetia.ussdchecker.database.tables.WidgetIndicatorTable;
import com.syvetia.ussdchecker.ui.IndicatorSettingsActivity;
import com.syvetia.ussdchecker.ui.list.RowItem;
import com.syvetia.ussdchecker.widget.UssdWidget;

final class ItemActionClickListener implements DialogInterface.OnClickListener {

    private final UssdNumberSettingsActivity activity;

    public ItemActionClickListener(UssdNumberSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent settingsIntent;
        if (which == 0) {
            settingsIntent = new Intent(activity, IndicatorSettingsActivity.class);
            // The settings screen gets both the indicator and the USSD number it belongs to.
            settingsIntent.putExtra("indicator_id", activity.indicatorId);
            settingsIntent.putExtra("ussd_number", activity.ussdNumber);
            activity.startActivity(settingsIntent);
        } else { // delete
            final Integer indicatorId = activity.indicatorId;
            // selectedPosition picks the row that is reset to the not-configured look.
            final Integer itemPosition = activity.selectedPosition;
            final RowItem item = (RowItem) activity.getListAdapter().getItem(itemPosition);
            item.setTitle(UssdCheckerApp.getAppResources().getString(R.string.tap_to_setup));
            // The not-configured suffix is added only when the text lacks it, so it never appears
            // twice on the row.
            if (item.getText().indexOf(UssdCheckerApp.getAppResources().getString(R.string.not_conf)) == -1) {
                item.setText(item.getText() + " " + UssdCheckerApp.getAppResources().getString(R.string.not_conf));
            }
            // The value rows and widget links keyed by the indicator id are removed before the
            // indicator row itself.
            new IndicatorValueTable().deleteByIndicatorId(indicatorId);
            new WidgetIndicatorTable().deleteByIndicatorId(indicatorId);
            new IndicatorTable().deleteById(indicatorId);
            // Clearing the id leaves the activity with no current indicator after the delete.
            activity.indicatorId = null;
            AlarmScheduler.cancelRemoved();
            final Intent intent = new Intent(UssdWidget.updateAction);
            final PendingIntent pintent = PendingIntent.getBroadcast(
                    UssdCheckerApp.getContext(), 0, intent, 0);
            try {
                // The broadcast makes widgets redraw from the tables just changed; a cancelled
                // PendingIntent is only logged.
                pintent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
            // Refreshes the activity's views so the reset row is shown.
            activity.onContentChanged();
        }
    }
}
