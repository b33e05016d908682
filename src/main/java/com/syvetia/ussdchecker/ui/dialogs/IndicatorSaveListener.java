/*
 * Saves or clears the negative indicator text entered in the SET_INDICATOR_NEGATIVE dialog. It
 * mirrors the result in the second row of the IndicatorSettingsActivity list, then refreshes the
 * activity.
 */
package com.syvetia.ussdchecker.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.ui.IndicatorSettingsActivity;
import com.syvetia.ussdchecker.ui.list.RowAdapter;
import com.syvetia.ussdchecker.ui.list.RowItem;

final class IndicatorSaveListener implements DialogInterface.OnClickListener {
    private final View dialogView;
    private final Activity context;

    IndicatorSaveListener(View dialogView, Activity context) {
        super();
        this.dialogView = dialogView;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EditText editText = ((EditText) (dialogView.findViewById(R.id.dialog_input)));
        IndicatorSettingsActivity activity = (IndicatorSettingsActivity) context;
        // Row 1 holds the negative indicator; the context must be an IndicatorSettingsActivity for
        // the cast to succeed.
        RowItem clickedItem = ((RowAdapter) activity
                .getListAdapter()).getItem(1);

        // Whitespace-only input counts as empty: for example, "  " clears the stored value and
        // shows the disabled label, which fillInputDialog turns back into an empty field.
        // Non-empty input is shown and stored as typed, without trimming.
        if (editText.getText().toString().trim().length() == 0) {
            IndicatorTable indicatorTable = new IndicatorTable();
            indicatorTable.clearNegative(activity.getIndicatorId());
            clickedItem.setText(UssdCheckerApp.getAppResources().getString(R.string.disabled));
        } else {
            clickedItem
                    .setText(editText.getText().toString());
            IndicatorTable indicatorTable = new IndicatorTable();
            indicatorTable.updateTitleAndNegative(null, editText.getText().toString(), activity.getIndicatorId());
        }

        activity.onContentChanged();
    }
}
