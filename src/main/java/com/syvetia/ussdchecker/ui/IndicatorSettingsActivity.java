/*
 * Edits one indicator, chosen by the "indicator_id" intent extra. On creation it reads that
 * indicator's title and negative-balance setting from IndicatorTable and shows them as two text
 * rows. Tapping a row opens a dialog from DialogFactory, which is seeded with the text the row
 * currently shows.
 */
package com.syvetia.ussdchecker.ui;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.model.WidgetType;
import com.syvetia.ussdchecker.ui.dialogs.DialogFactory;
import com.syvetia.ussdchecker.ui.dialogs.DialogRequest;
import com.syvetia.ussdchecker.ui.list.RowAdapter;
import com.syvetia.ussdchecker.ui.list.RowItem;

import java.util.ArrayList;
import java.util.List;

public class IndicatorSettingsActivity extends BaseListActivity{

    /**
     * These ids are final ints with constant initializers, so they count as compile-time constants
     * and can serve as switch case labels in onCreateDialog.
     */
    private final int titleDialogId = 1;
    private final int negativeDialogId = 2;
    private IndicatorTable indicatorDao;
    private Integer indicatorId;
    private String ussdNumber;

    public IndicatorSettingsActivity(){}

    public final Integer getIndicatorId() {
        return indicatorId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.indicatorDao = new IndicatorTable();
        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            // getInt unboxes into the Integer field; with no extras at all, indicatorId stays
            // null.
            indicatorId = extras.getInt("indicator_id");
            ussdNumber = extras.getString("ussd_number");
        }

        // The result is expected to hold exactly one row; moveToFirst positions the cursor before
        // the two columns are read.
        Cursor indCursor = indicatorDao.findById(indicatorId);
        indCursor.moveToFirst();
        String negative  = indCursor.getString(indCursor.getColumnIndexOrThrow("negative"));
        String indTitle = indCursor.getString(indCursor.getColumnIndexOrThrow("title"));

        // A null column or the literal text "null" both mean the indicator is off. For example, a
        // stored "null" is shown as the localized disabled label, not as the word null.
        if(negative == null || negative.equals("null")){
            negative = getString(R.string.disabled);
        }
        indCursor.close();
        // The row order is fixed: index 0 is the title and index 1 is the negative indicator.
        // onCreateDialog and onListItemClick both rely on these positions.
        List<RowItem> indicatorRows = new ArrayList<RowItem>();
        RowItem title = new RowItem(getString(R.string.title), indTitle, WidgetType.TEXT );
        RowItem negIndicator = new RowItem(getString(R.string.negative_balance_indicator), negative, WidgetType.TEXT);
        indicatorRows.add(title);
        indicatorRows.add(negIndicator);
        RowAdapter adapter = new RowAdapter(this, indicatorRows);
        this.setListAdapter(adapter);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id){
            case titleDialogId:
                // Android calls onCreateDialog only the first time an id is shown and reuses the
                // dialog after that, so the seed text is the row text at that first showing.
                String indTitle = ((RowItem)getListAdapter().getItem(0)).getText();
                dialog = DialogFactory.createDialog(DialogRequest.SET_INDICATOR_TITLE, this, indTitle);
                break;
            case negativeDialogId:
                String negIndicator = ((RowItem)getListAdapter().getItem(1)).getText();
                dialog = DialogFactory.createDialog(DialogRequest.SET_INDICATOR_NEGATIVE, this, negIndicator);
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Any other position opens no dialog.
        if(position == 0){
            showDialog(titleDialogId);
        }else if(position == 1){
            showDialog(negativeDialogId);
        }
    }
}
