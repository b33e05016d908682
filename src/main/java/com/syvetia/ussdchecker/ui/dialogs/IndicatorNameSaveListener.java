/*
 * Saves the indicator name typed into the SET_INDICATOR_TITLE dialog. A title that IndicatorTable
 * reports as existing for the current indicator id is refused, and the duplicate alert is raised
 * instead; that alert's OK reopens this edit dialog. On success it updates the first list row,
 * writes the title to the database, broadcasts a widget update and refreshes the activity.
 */
package com.syvetia.ussdchecker.ui.dialogs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.ui.IndicatorSettingsActivity;
import com.syvetia.ussdchecker.ui.list.RowAdapter;
import com.syvetia.ussdchecker.widget.UssdWidget;

final class IndicatorNameSaveListener implements DialogInterface.OnClickListener {

    private final View dialogView;
    private final Activity context;

    IndicatorNameSaveListener(View dialogView,  Activity context) {
        super();
        this.dialogView = dialogView;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EditText editText = ((EditText) (dialogView.findViewById(R.id.dialog_input)));
        // Precondition: the dialog was raised by IndicatorSettingsActivity, since any other
        // activity fails this cast.
        IndicatorSettingsActivity activity = (IndicatorSettingsActivity) context;
        RowAdapter rowAdapter = (RowAdapter) activity.getListAdapter();

        IndicatorTable indicatorTable = new IndicatorTable();
        Integer indicatorId = activity.getIndicatorId();

        if (indicatorTable.existsTitle(editText.getText().toString(),
                indicatorId)) {
            DialogFactory.showDialog(DialogRequest.INDICATOR_DUPLICATED, context);
        } else {
            // Row 0 of the settings list holds the indicator name.
            rowAdapter.getItem(0).setText(editText.getText().toString());
            // The negative slot is passed as null here, mirroring IndicatorSaveListener, which
            // passes null for the title.
            indicatorTable.updateTitleAndNegative(editText.getText().toString(), null,
                    activity.getIndicatorId());

            Intent widgetUpdate = new Intent(UssdWidget.updateAction);
            // Request code 0 and no flags; send() delivers the UssdWidget update broadcast, and a
            // cancelled intent is only logged.
            PendingIntent pendingUpdate = PendingIntent.getBroadcast(
                    UssdCheckerApp.getContext(), 0, widgetUpdate, 0);

            try {
                pendingUpdate.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
            activity.onContentChanged();
        }
    }
}
