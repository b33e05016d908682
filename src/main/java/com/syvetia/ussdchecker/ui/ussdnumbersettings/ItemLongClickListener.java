/*
 * Long-press handler for rows past position 2. It stores the row position, and the indicator id
 * found by the activity's ussdId and row title, in the activity, then opens the edit/clean dialog
 * (id 4).
 */
package com.syvetia.ussdchecker.ui.ussdnumbersettings;

import android.view.View;
import android.widget.AdapterView;

import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.ui.list.RowItem;

/**
 * Shows the edit/clean dialog for an indicator row on long click
 */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final UssdNumberSettingsActivity activity;


    public ItemLongClickListener(UssdNumberSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The code, roaming and interval rows return false, so the long press is not consumed
        // there.
        if (position > 2) {
            activity.selectedPosition = position;

            RowItem rowItem = (RowItem) activity.getListAdapter().getItem(position);

            IndicatorTable indicatorDao = new IndicatorTable();
            activity.indicatorId = indicatorDao.getIdByUssdAndTitle(activity.ussdId, rowItem.getTitle());

            activity.showDialog(UssdNumberSettingsActivity.indicatorDialogId);

            return true;
        } else
            return false;
    }
}
