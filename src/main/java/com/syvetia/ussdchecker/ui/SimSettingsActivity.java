/*
 * Main settings screen for the SIM now in the phone. The list always starts with an "add new"
 * button row and a header row. onResume removes every row after those two and appends one row per
 * USSD number stored for this SIM, listing the number's indicator titles. Tapping a row opens
 * UssdNumberSettingsActivity, either empty or with the number passed as an extra. onPostResume
 * sends the user straight to that screen when the SIM has no numbers yet.
 */
package com.syvetia.ussdchecker.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.model.WidgetType;
import com.syvetia.ussdchecker.ui.dialogs.DialogFactory;
import com.syvetia.ussdchecker.ui.dialogs.DialogRequest;
import com.syvetia.ussdchecker.ui.list.RowAdapter;
import com.syvetia.ussdchecker.ui.list.RowItem;
import com.syvetia.ussdchecker.ui.ussdnumbersettings.UssdNumberSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class SimSettingsActivity extends BaseListActivity {

    /**
     * Package-private and not assigned in this class; other code reads it through
     * getSelectedIndex.
     */
    int selectedIndex;
    private final IndicatorTable indicatorDao = new IndicatorTable();
    private final UssdTable numberDao = new UssdTable();
    /**
     * Used as a switch case label, which works because a final int with a constant initializer is
     * a compile-time constant.
     */
    final int longTapDialogId = 1;
    private TelephonyManager telephonyManager;

    public SimSettingsActivity() {
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        List<RowItem> ussdList = new ArrayList<RowItem>();
        // The two fixed rows sit at indexes 0 and 1, and number rows start at index 2. onResume
        // depends on this layout.
        RowItem addNew = new RowItem(getString(R.string.setup_new_ussd), null, WidgetType.BUTTON);
        RowItem header = new RowItem(getString(R.string.ussd_numbers), null, WidgetType.TITLE);

        ussdList.add(addNew);
        ussdList.add(header);

        RowAdapter adapter = new RowAdapter(this, ussdList);

        this.setListAdapter(adapter);
        ListView lv = this.getListView();
        // Long taps go to SimItemLongClickListener; ordinary taps go to onListItemClick.
        lv.setOnItemLongClickListener(new SimItemLongClickListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case longTapDialogId:
                dialog = DialogFactory.createDefaultDialog(DialogRequest.USSD_NUMBER_LONGTAP, this);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = this.getMenuInflater();
        mi.inflate(R.menu.about_menu, menu);
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        RowItem item = (RowItem) this.getListAdapter().getItem(position);
        // The add-new row is recognized by comparing its title with the same resource string used
        // to build it. Every other row passes its title, which is the USSD number, as the
        // "ussd_number" extra.
        if (item.getTitle().equals(getString(R.string.setup_new_ussd))) {
            this.startActivity(new Intent(this, UssdNumberSettingsActivity.class));
        } else {
            Intent intent = new Intent(this, UssdNumberSettingsActivity.class);
            intent.putExtra("ussd_number", item.getTitle());
            this.startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {

        switch (mi.getItemId()) {
            case R.id.about_menuitem:
                Intent intent = new Intent(this, AboutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
        // Returns true for every menu item, not just the about item.
        return true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume runs after onResume, so this check sees the same SIM serial the list was
        // just built from.
        if (numberDao.countBySsn(telephonyManager.getSimSerialNumber()) == 0) {
            startActivity(new Intent(this, UssdNumberSettingsActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RowAdapter adapter = (RowAdapter) this.getListAdapter();
        // Rows are always removed at index 2, so each removal shifts the next number row into that
        // slot. The loop ends with only the button and header left.
        while (adapter.getCount() > 2) {
            adapter.removeItem(2);
        }
        adapter = (RowAdapter) this.getListAdapter();
        Cursor numberCursor = numberDao.getCursorBySsn(telephonyManager.getSimSerialNumber());
        while (numberCursor.moveToNext()) {
            Integer ussdId = numberCursor.getInt(numberCursor.getColumnIndexOrThrow("_id"));
            // The number's _id is read as an int and widened to long for the indicator lookup;
            // each inner cursor is closed before the next number is read.
            Cursor cursor = indicatorDao.getCursorByUssd(ussdId);
            StringBuilder indTitles = new StringBuilder();
            while (cursor.moveToNext()) {
                indTitles.append(cursor.getString(cursor.getColumnIndexOrThrow("title")) + "; ");
            }
            cursor.close();
            // Each title is followed by "; ", so the last separator is cut off. For example,
            // titles A and B build "A; B; ", which becomes "A; B". A number with no indicators
            // shows the no_indicators text instead.
            String indicatorsList = indTitles.length() > 0 ? indTitles.delete(indTitles.length() - "; ".length(),
                    indTitles.length()).toString() : getString(R.string.no_indicators);
            adapter.addItem(new RowItem(numberCursor.getString(numberCursor.getColumnIndexOrThrow("number")),
                    indicatorsList, WidgetType.TEXT));
        }
        numberCursor.close();
        // Tells the list that its content changed, so the rebuilt rows are shown.
        this.onContentChanged();
    }

}
