/*
 * Lets the user configure one USSD code for the current SIM and lists the indicators parsed from
 * the code's last response. The code arrives as the "ussd_number" extra. Without it, the list
 * shows placeholder rows and the number input dialog opens. With it, the stored message is parsed
 * into a Request published through RequestHolder, and buildUssdItems and loadIndicatorItems read
 * that Request to build the rows. Entering a code or choosing refresh dials it with ACTION_CALL
 * and marks the shared Request as sending; onActivityResult then waits for a finished or failed
 * state, stores the response and rebuilds the list. Rows are positional: 0 code, 1 roaming, 2
 * interval, 3 heading, indicators after that.
 */
package com.syvetia.ussdchecker.ui.ussdnumbersettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.IndicatorValueTable;
import com.syvetia.ussdchecker.database.tables.SimTable;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.queue.Request;
import com.syvetia.ussdchecker.queue.RequestHolder;
import com.syvetia.ussdchecker.queue.UssdResult;
import com.syvetia.ussdchecker.model.UssdState;
import com.syvetia.ussdchecker.model.WidgetType;
import com.syvetia.ussdchecker.ui.BaseListActivity;
import com.syvetia.ussdchecker.ui.IndicatorSettingsActivity;
import com.syvetia.ussdchecker.ui.UssdRefreshSettingsActivity;
import com.syvetia.ussdchecker.ui.dialogs.DialogFactory;
import com.syvetia.ussdchecker.ui.dialogs.DialogRequest;
import com.syvetia.ussdchecker.ui.list.RowAdapter;
import com.syvetia.ussdchecker.ui.list.RowItem;
import com.syvetia.ussdchecker.util.AmountFormatter;
import com.syvetia.ussdchecker.util.ResponseParser;
import com.syvetia.ussdchecker.widget.UssdWidget;

import java.util.ArrayList;
import java.util.List;

public class UssdNumberSettingsActivity extends BaseListActivity {

    /**
     * Used for the SIM serial number, which keys the stored codes, and for the roaming check
     * before any number prompt or call.
     */
    private TelephonyManager telephonyManager;
    private SimTable simCardDao;

    private UssdTable ussdNumberDao;
    private IndicatorTable indicatorDao;

    /**
     * Taken from the "roaming_error" extra; when true, the roaming error dialog (id 5) opens as
     * soon as the screen is created.
     */
    private boolean roamingError;

    /**
     * Id dialog for edit/clean indicator
     */
    public static int indicatorDialogId = 4;

    /**
     * Row item, which was selected
     */
    public int selectedPosition = 0;

    /**
     * List position of the first indicator row, after the code, roaming, interval and heading rows
     */
    public static final int firstIndicatorPosition = 4;

    /**
     * Id clicked indicator
     */
    public Integer indicatorId;
    /**
     * Input ussd number
     */
    public String ussdNumber;

    /**
     * Id assigned ussd number
     */
    public Long ussdId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        simCardDao = new SimTable();
        ussdNumberDao = new UssdTable();
        indicatorDao = new IndicatorTable();

        // ItemLongClickListener writes selectedPosition and indicatorId back into this activity
        // before opening the edit/clean dialog.
        getListView().setOnItemLongClickListener(new ItemLongClickListener(this));

        Bundle extras = getIntent().getExtras();

        if(extras != null){
            ussdNumber = extras.getString("ussd_number");
            roamingError = extras.getBoolean("roaming_error", false);

        }

         if(roamingError == true)  showDialog(5);

        /**
         * No ussd number yet: show empty settings and ask for the number
         */
        if (ussdNumber == null) {
            // The placeholder rows keep the same positions, so tapping row 0 still opens the
            // number dialog.
            setListAdapter(new RowAdapter(this, buildDefaultItems()));

            // When roaming, the roaming info dialog (id 6) is shown first, and its OK button opens
            // the number input dialog (id 1).
            if(telephonyManager.isNetworkRoaming()) showDialog(6);
            else showDialog(1);
        }
        else
        {
            List<UssdResult> result = new ArrayList<UssdResult>();

            Request request = new Request();

            // Loads the stored row for this SIM serial and code. Its id and saved response text
            // seed a Request marked as finished, as if the USSD call had just completed.
            Cursor ussdNumberCursor = ussdNumberDao.getCursorBySsnAndNumber(telephonyManager.getSimSerialNumber(), ussdNumber);
            ussdNumberCursor.moveToFirst();

            ussdId = ussdNumberCursor.getLong(ussdNumberCursor.getColumnIndexOrThrow("_id"));
            request.setResponse(UssdState.USSD_FINISHED);
            request.setId(ussdId);
            request.setText(ussdNumberCursor.getString(ussdNumberCursor.getColumnIndexOrThrow("message")));
            ussdNumberCursor.close();

            // Each array from splitAmounts holds an amount's text at index 0. That text becomes a
            // UssdResult at the same list index, so an indicator saved with position n maps to the
            // nth amount.
            List<String[]> amounts = ResponseParser.splitAmounts(request.getText());
            if (amounts.size() > 0)
            {
                for (int i = 0; i < amounts.size(); i++)
                    result.add(new UssdResult(i, amounts.get(i)[0]));
            }
            request.setItems(result);
            // Must be published before the rows are built, because both builders read
            // RequestHolder.getCurrent().
            RequestHolder.setCurrent(request);

            List<RowItem> rowItems = new ArrayList<RowItem>();
            // The fixed rows go first, so indicator rows always start after the heading at
            // position 3.
            rowItems.addAll(buildUssdItems());
            rowItems.addAll(loadIndicatorItems());
            setListAdapter(new RowAdapter(this, rowItems));
        }
    }

    /**
     * Prepare list of ussd number row and its settings rows
     */
    private List buildUssdItems() {
        List<RowItem> items = new ArrayList<RowItem>();

        Request request = RequestHolder.getCurrent();

        // The code and roaming flag come from the database row for ussdId, but the subtitle text
        // comes from the shared Request.
        Cursor cursor = ussdNumberDao.findById(ussdId);

        RowItem roamingRow = new RowItem(getString(R.string.roaming), getString(R.string.roaming_info), WidgetType.CHECKBOX);
        RowItem codeRow = null;

        if (cursor.moveToFirst()) {
            codeRow = new RowItem(cursor.getString(cursor.getColumnIndexOrThrow("number")), request.getText(), WidgetType.USSD_TEXT);
            // The roaming column is a string. Only the exact value "Y" ticks the checkbox; null or
            // any other value leaves it unticked.
            if(cursor.getString(cursor.getColumnIndexOrThrow("roaming")) != null)
                if (cursor.getString(cursor.getColumnIndexOrThrow("roaming")).equals("Y"))
                    roamingRow.setChecked(true);
        }

        RowItem intervalRow = new RowItem(getString(R.string.interval), null, WidgetType.TEXT);
        RowItem headingRow = new RowItem(getString(R.string.indicators), null, WidgetType.TITLE);

        // This order defines the positions that onListItemClick and ItemLongClickListener test
        // against.
        items.add(codeRow);
        items.add(roamingRow);
        items.add(intervalRow);
        items.add(headingRow);

        cursor.close();

        return items;
    }

    /**
     * Prepare list of indicators
     */
    private List loadIndicatorItems() {
        List<RowItem> indicators = new ArrayList<RowItem>();

        // Colors are handed out in palette order and wrap around. For example, with a 3-color
        // palette the fourth indicator row uses color 0 again.
        List<Integer> colors = ResponseParser.getColorPalette();

        // Works on the shared Request's list itself, so the titles, texts and appended items below
        // change that list in place.
        List<UssdResult> items = RequestHolder.getCurrent().getItems();
        List<UssdResult> addItems = new ArrayList<UssdResult>();

        Cursor indCursor = indicatorDao.getCursorByUssd(ussdId);

        // Each stored indicator has a position into the parsed amounts and a title. The text shown
        // is its latest saved value from IndicatorValueTable, not the freshly parsed amount.
        while (indCursor.moveToNext()) {
            Integer position = indCursor.getInt(indCursor.getColumnIndexOrThrow("position"));
            String title = indCursor.getString(indCursor.getColumnIndexOrThrow("title"));

            Integer iId = indCursor.getInt(indCursor.getColumnIndexOrThrow("_id"));
            IndicatorValueTable iVTable = new IndicatorValueTable();
            Double lastValue = iVTable.getLatestValue(iId);

            // An indicator whose position lies past the parsed amounts (e.g. position 5 when only
            // 3 amounts were found) is still listed, with the N/A text.
            if (items.size() <= position || items.get(position) == null)
            {
                UssdResult item = new UssdResult(position, getString(R.string.na));
                item.setTitle(title);
                addItems.add(item);
            }
            else
            {
                items.get(position).setTitle(title);
                items.get(position).setText(AmountFormatter.formatAmount(lastValue));

            }
        }

        indCursor.close();

        // Appended only after the loop, so the positional lookups above never see the placeholder
        // items.
        items.addAll(addItems);

        int currentColorIndex = 0;
        for (UssdResult item : items) {
            // Amounts with no indicator title become rows titled tap_to_setup. onListItemClick
            // compares row titles to this string to pick the setup dialog over the indicator
            // settings screen.
            if (item.getTitle() == null) {
                RowItem indicator = new RowItem(getString(R.string.tap_to_setup), item.getText() + " " + getString(R.string.not_conf), WidgetType.TEXT);
                indicator.setColor(colors.get(currentColorIndex));
                indicators.add(indicator);
            }
            else {
                RowItem indicator = new RowItem(item.getTitle(), item.getText(), WidgetType.TEXT);
                indicator.setColor(colors.get(currentColorIndex));
                indicators.add(indicator);
            }
            if (currentColorIndex < (colors.size() - 1))
                currentColorIndex++;
            else
            {
                currentColorIndex = 0;
            }
        }

        return indicators;
    }

    /**
     * Prepare list with empty ussd number
     */
    private List buildDefaultItems() {
        // Used before any code is stored: the empty string resource stands as the code, and the
        // roaming box stays unticked.
        List<RowItem> items = new ArrayList<RowItem>();

        RowItem codeRow = new RowItem(getString(R.string.empty), null, WidgetType.USSD_TEXT);
        RowItem roamingRow = new RowItem(getString(R.string.roaming), getString(R.string.roaming_info), WidgetType.CHECKBOX);
        RowItem intervalRow = new RowItem(getString(R.string.interval), null, WidgetType.TEXT);
        RowItem headingRow = new RowItem(getString(R.string.indicators), null, WidgetType.TITLE);

        items.add(codeRow);
        items.add(roamingRow);
        items.add(intervalRow);
        items.add(headingRow);

        return items;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.ussd_settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh_menuitem:
                Cursor ussdNumberCursor = ussdNumberDao.findById(this.ussdId);

                int roaming = 0;

                // The roaming permission comes from the stored column: "Y" maps to 1, anything
                // else to 0, and a missing row leaves it at 0.
                if(ussdNumberCursor.moveToFirst()) {
                    if("Y".equals(ussdNumberCursor.getString(ussdNumberCursor.getColumnIndexOrThrow("roaming")))) roaming = 1;
                    else roaming = 0;
                }

                ussdNumberCursor.close();

                // Refreshing on a roaming network when this code may not roam shows the roaming
                // error dialog instead of dialing.
                if(this.telephonyManager.isNetworkRoaming() && roaming == 0) showDialog(5);

                else
                {
                    try {
                        // The Request is published with the existing ussdId and the sending state.
                        // onActivityResult waits on it and then overwrites the stored message
                        // rather than inserting a new row.
                        Request request = new Request();
                        request.setResponse(UssdState.USSD_SENDING);
                        request.setId(ussdId);
                        RequestHolder.setCurrent(request);

                        // A raw '#' in a tel: URI would start the fragment and cut the code short,
                        // so each one becomes %23. For example, *100# is dialed as *100%23.
                        String number = ussdNumber.replaceAll("#", Uri.encode("#"));

                        Log.d("USSDChecker", "make test call for refresh to number " + number);

                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));

                        // Uses request code 0; onActivityResult handles the return without
                        // checking the codes.
                        startActivityForResult(callIntent, 0);

                    } catch (Exception e) {
                        Log.d("USSDChecker", "error on ussd call");
                        Toast.makeText(this, R.string.ussd_call_failed_message, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.delete_menuitem:
                DialogFactory.showDialog(DialogRequest.USSD_NUMBER_DELETE_NOTIFICATION, this);
        }

        // Reports every item as handled, including ids not matched above.
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Positions match the fixed rows built by buildUssdItems and buildDefaultItems.
        if (position == 0) {
            if(this.telephonyManager.isNetworkRoaming()) showDialog(6);
            else showDialog(1);
        }
        else if (position == 1) {
            // The roaming and interval rows do nothing until a code is stored, since both need
            // ussdId.
            if (ussdId != null) {
                RowItem rowItem = (RowItem) getListAdapter().getItem(position);
                // The inverted state is saved first, then the row is flipped to match, and
                // onContentChanged redraws the list.
                ussdNumberDao.setRoaming(ussdId, !rowItem.isChecked());
                rowItem.setChecked(!rowItem.isChecked());
                onContentChanged();
            }
        } else if (position == 2) {
            if (ussdId != null) {
                Intent intent = new Intent(this, UssdRefreshSettingsActivity.class);
                intent.putExtra("ussd_id", ussdId);
                startActivity(intent);
            }
        } else if (position > 2) {
            RowItem rowItem = (RowItem) getListAdapter().getItem(position);
            selectedPosition = position;
            // An unconfigured amount opens the indicator name dialog (id 3), with its position
            // passed to DialogFactory. A configured row opens IndicatorSettingsActivity for the
            // indicator found by ussdId and row title.
            if (rowItem.getTitle().equals(getString(R.string.tap_to_setup))) {
                DialogFactory.setSelectedIndex(position);
                showDialog(3);
            } else {
                // indicatorId stays set while the other screen is open. When this screen resumes,
                // onResume uses it to refresh the row at selectedPosition, then clears it.
                indicatorId = indicatorDao.getIdByUssdAndTitle(ussdId, rowItem.getTitle());
                Intent intent = new Intent(this, IndicatorSettingsActivity.class);
                intent.putExtra("indicator_id", indicatorId);
                intent.putExtra("ussd_number", ussdNumber);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Only the input dialogs (ids 1 and 3) contain R.id.dialog_input, and only those cases use
        // editText.
        EditText editText = (EditText) dialog.findViewById(R.id.dialog_input);
        switch (id) {
            case 1:
                // Prefills the current code unless it equals the empty placeholder text.
                if (ussdNumber != null && !ussdNumber.equals(UssdCheckerApp.getAppResources().getString(R.string.empty)))
                    editText.setText(ussdNumber);
                break;
            case 3:
                // onPrepareDialog runs before every showing of a managed dialog, so this clears
                // the name left from the last use.
                editText.setText("");
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Dialog ids: 7 duplicate code (its OK reopens input), 8 duplicate indicator, 4 edit/clean
        // list, 6 roaming info, 5 roaming error, 1 code input, 3 indicator name input; any other
        // id yields null.
        if (id == 7) {
            builder.setTitle(getString(R.string.dialog_duplicated_ussd_title));
            builder.setMessage(getString(R.string.dialog_duplicated_ussd_message));

            builder.setPositiveButton(R.string.ok, new CancelRetryListener(this));

            builder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
            dialog = builder.create();
        }
        else if (id == 8) {
            builder.setTitle(getString(R.string.dialog_duplicated_indicator_title));
            builder.setMessage(getString(R.string.dialog_duplicated_indicator_message));
            builder.setPositiveButton(R.string.ok, new CancelClickListener(this));

            builder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
            dialog = builder.create();
        }
        else if (id == indicatorDialogId) {
            builder.setTitle(getString(R.string.dialog_set_indicator_long_title));
            builder.setItems(new CharSequence[]
                    {getString(R.string.edit), getString(R.string.clean)}, new ItemActionClickListener(this));
            dialog = builder.create();
        }
        else if (id == 6) {
            builder.setTitle(getString(R.string.dialog_roaming_info_title));
            builder.setMessage(getString(R.string.dialog_roaming_info_message));

            builder.setPositiveButton(R.string.ok, new RoamingRetryListener(this));
            builder.setNegativeButton(R.string.cancel, null);

            builder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
            dialog = builder.create();
        }
        else if (id == 5) {
            builder.setTitle(getString(R.string.dialog_roaming_error_title));
            builder.setMessage(getString(R.string.dialog_roaming_error_message));

            builder.setPositiveButton(R.string.ok, new DismissListener());

            builder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
            dialog = builder.create();
        }
        else {
            // Both input dialogs share one layout and differ only in OK listener, title and key
            // listener.
            LayoutInflater factory = getLayoutInflater();
            View view = factory.inflate(R.layout.input_text_dialog, null, true);

            dialog = builder.create();
            dialog.setView(view);
            dialog.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_edit));
            // setButton2 is the older AlertDialog call for the negative button.
            dialog.setButton2(getString(R.string.cancel), new DismissListener());

            EditText editText = (EditText) view.findViewById(R.id.dialog_input);
            editText.setOnFocusChangeListener(new SoftInputFocusListener(this, dialog));
            switch (id) {
                case 1:
                    dialog.setButton(getString(R.string.ok), new UssdNumberConfirmListener(this));
                    dialog.setTitle(getString(R.string.dialog_set_ussd_number_title));
                    // Only the code field gets UssdKeyListener; the indicator name field keeps its
                    // default key handling.
                    editText.setKeyListener(new UssdKeyListener(this));
                    break;
                case 3:
                    dialog.setButton(getString(R.string.ok), new SaveNumberClickListener(this));
                    dialog.setTitle(R.string.dialog_set_indicator_title);
                    break;
                default:
                    dialog = null;
            }
        }
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While no code is stored, every resume prompts for one again, through the roaming info
        // dialog when roaming.
        if (ussdNumber == null)
        {
            if (telephonyManager.isNetworkRoaming())
                showDialog(6);
            else
                showDialog(1);
        }

        // indicatorId is set when an indicator row was tapped or long-pressed. On return, the row
        // at selectedPosition takes its title from the saved indicator.
        if (indicatorId != null) {
            Cursor indCursor = indicatorDao.findById(indicatorId);
            indCursor.moveToFirst();

            String title = indCursor.getString(indCursor.getColumnIndexOrThrow("title"));
            Integer position = indCursor.getInt(indCursor.getColumnIndexOrThrow("position"));
            String negative = indCursor.getString(indCursor.getColumnIndexOrThrow("negative"));

            indCursor.close();

            RowAdapter rowAdapter = (RowAdapter) getListAdapter();
            RowItem listItem = rowAdapter.getItem(selectedPosition);
            listItem.setTitle(title);

            // Reparses the stored response so the indicator's position selects its amount. Index 1
            // of each entry is the text searched for the negative marker.
            List<String[]> items = ResponseParser.splitAmounts(ussdNumberDao.getMessage(ussdId));

            if (items.size() > position) {
                String[] sum = items.get(position);
                Double parsedValue;

                IndicatorValueTable iVTable = new IndicatorValueTable();

                // With no marker, or no match in sum[1], a value is recorded only when the latest
                // stored value is below zero. A match always stores the number negated, e.g. 12.5
                // is saved as -12.5.
                if (negative == null || sum[1].indexOf(negative) == -1)
                {
                    if (iVTable.getLatestValue(indicatorId) < 0)
                    {
                        parsedValue = ResponseParser.parseFirstNumber(sum[0]);
                        iVTable.insertValue(indicatorId, parsedValue);

                        listItem.setText(AmountFormatter.formatAmount(parsedValue));

                        // Sends the UssdWidget.updateAction broadcast after a value is stored.
                        Intent pIntent = new Intent(UssdWidget.updateAction);

                        PendingIntent pi = PendingIntent.getBroadcast(UssdCheckerApp.getContext(), 0, pIntent, 0);

                        try {
                            pi.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                        parsedValue = -ResponseParser.parseFirstNumber(sum[0]);
                        iVTable.insertValue(indicatorId, parsedValue);

                        listItem.setText(AmountFormatter.formatAmount(parsedValue));

                        Intent pIntent = new Intent(UssdWidget.updateAction);

                        PendingIntent pi = PendingIntent.getBroadcast(UssdCheckerApp.getContext(), 0, pIntent, 0);

                        try {
                            pi.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                }

            }

            // Cleared so that later resumes do not redo this refresh.
            indicatorId = null;

            onContentChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<RowItem> rowItems = new ArrayList<RowItem>();

        // Polls the shared Request every 50 ms, at most 300 times (about 15 seconds), on the
        // calling thread, until its state becomes finished or failed.
        for (int i = 0; i < 300; i++) {
            if (RequestHolder.getCurrent().getResponse() != UssdState.USSD_FINISHED && RequestHolder.getCurrent().getResponse() != UssdState.USSD_FAILED) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else
                break;
        }

        // On a first call (ussdId null), a finished response inserts the code under the SIM id for
        // the current serial; otherwise it overwrites the stored message. The rows are then
        // rebuilt from the new text.
        if (RequestHolder.getCurrent().getResponse() == UssdState.USSD_FINISHED) {
            // account for new ussd number
            if (ussdId == null) {
                Integer simId = simCardDao.getIdBySsn(telephonyManager.getSimSerialNumber());

                ussdId = ussdNumberDao.insertUssd(simId, ussdNumber, RequestHolder.getCurrent().getText());
            } else
                ussdNumberDao.setMessage(ussdId, RequestHolder.getCurrent().getText());

            rowItems.addAll(buildUssdItems());
            rowItems.addAll(loadIndicatorItems());
        } else if (RequestHolder.getCurrent().getResponse() == UssdState.USSD_FAILED) {
            // On failure, the code row shows the Request's text, and indicator rows are added only
            // if the code was already stored.
            RowItem codeRow = new RowItem(ussdNumber, RequestHolder.getCurrent().getText(), WidgetType.USSD_TEXT);

            RowItem roamingRow = new RowItem(getString(R.string.roaming), getString(R.string.roaming_info), WidgetType.CHECKBOX);

            RowItem intervalRow = new RowItem(getString(R.string.interval), null, WidgetType.TEXT);
            RowItem headingRow = new RowItem(getString(R.string.indicators), null, WidgetType.TITLE);

            rowItems.add(codeRow);
            rowItems.add(roamingRow);
            rowItems.add(intervalRow);
            rowItems.add(headingRow);

            if(ussdId != null)
                rowItems.addAll(loadIndicatorItems());
        }
        else
        {
            // Any other state after the wait falls back to the placeholder rows.
            rowItems.addAll(buildDefaultItems());
        }

        setListAdapter(new RowAdapter(this, rowItems));

        onContentChanged();

    }

}
