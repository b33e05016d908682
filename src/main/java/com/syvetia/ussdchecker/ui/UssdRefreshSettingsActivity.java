/*
 * Edits how one USSD number, named by the "ussd_id" extra, is refreshed. It shows five rows: the
 * periodic interval and the delays after outgoing calls, incoming calls, outgoing SMS and incoming
 * SMS. The interval is stored in milliseconds and the delays in seconds, and IntervalCodeMapper
 * turns each into an index in its label array. Each row's position doubles as its dialog id.
 * onPrepareDialog re-reads the stored value before every showing, so the checked choice matches
 * the database.
 */
package com.syvetia.ussdchecker.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.model.WidgetType;
import com.syvetia.ussdchecker.ui.list.RowAdapter;
import com.syvetia.ussdchecker.ui.list.RowItem;
import com.syvetia.ussdchecker.util.IntervalCodeMapper;

import java.util.ArrayList;
import java.util.List;

public class UssdRefreshSettingsActivity extends BaseListActivity {

    long ussdId;
    UssdTable numberDao;

    /**
     * These positions are also the dialog ids, so a row at position p opens dialog p.
     */
    private final int intervalRow = 0;
    private final int outCallRow = 1;
    private final int inCallRow = 2;
    private final int outSmsRow = 3;
    private final int inSmsRow = 4;

    /**
     * Read when the activity is constructed, through the application's resources rather than this
     * activity's. The interval labels are indexed by codeForMillis and the delay labels by
     * codeForSeconds.
     */
    final CharSequence[] intervalLabels = UssdCheckerApp.getAppResources().getStringArray(R.array.refresh_intervals);
    final CharSequence[] delayLabels = UssdCheckerApp.getAppResources().getStringArray(R.array.delay_intervals);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.numberDao = new UssdTable();

        Intent intent = this.getIntent();
        // Without the extra, ussdId is -1, and findById is then asked for a row with that id.
        ussdId = intent.getLongExtra("ussd_id", -1L);
        List<RowItem> settings = new ArrayList<RowItem>();
        int outCall, inCall, outSms, inSms;
        long interval;
        Cursor cur = numberDao.findById(ussdId);
        if (cur.moveToFirst()) {
            interval = cur.getLong(cur.getColumnIndexOrThrow("interval"));
            outCall = cur.getInt(cur.getColumnIndexOrThrow("out_call"));
            inCall = cur.getInt(cur.getColumnIndexOrThrow("in_call"));
            outSms = cur.getInt(cur.getColumnIndexOrThrow("out_sms"));
            inSms = cur.getInt(cur.getColumnIndexOrThrow("in_sms"));
        }else {
            // When no row is found, every setting becomes -1, which the row builders below show as
            // disabled.
            interval = outCall = inCall = outSms = inSms = -1;
        }
        cur.close();
        int checkedIntCode = IntervalCodeMapper.codeForMillis(interval);
        // Inside this method the locals intervalRow, outCallRow, outSmsRow and inSmsRow hide the
        // int constant fields with the same names, so here they refer to the RowItem objects.
        RowItem intervalRow = new RowItem(getString(R.string.interval), intervalLabels[checkedIntCode].toString(), WidgetType.SELECT);
        // Green marks an interval whose code is above 0; code 0 keeps the default colour.
        if(checkedIntCode > 0){
            intervalRow.setColor(UssdCheckerApp.getAppResources().getColor(R.color.green));
        }
        settings.add(intervalRow);
        // The four delay rows follow one pattern: -1 shows the disabled label with no colour, and
        // any other value is mapped to a delay label and shown in green.
        String outCallText = outCall != -1 ? (delayLabels[IntervalCodeMapper.codeForSeconds(outCall)]).toString() : getString(R.string.disabled);
        RowItem outCallRow = new RowItem(getString(R.string.outgoing_call), outCallText, WidgetType.SELECT);
        if(outCall != -1){
            outCallRow.setColor(UssdCheckerApp.getAppResources().getColor(R.color.green));
        }
        settings.add(outCallRow);
        String inCallText = inCall != -1 ? (delayLabels[IntervalCodeMapper.codeForSeconds(inCall)]).toString() : getString(R.string.disabled);
        RowItem incCallRow = new RowItem(getString(R.string.incoming_call), inCallText, WidgetType.SELECT);
        if(inCall != -1){
            incCallRow.setColor(UssdCheckerApp.getAppResources().getColor(R.color.green));
        }
        settings.add(incCallRow);
        String outSmsText = outSms != -1 ? (delayLabels[IntervalCodeMapper.codeForSeconds(outSms)]).toString() : getString(R.string.disabled);
        RowItem outSmsRow = new RowItem(getString(R.string.outgoing_sms), outSmsText, WidgetType.SELECT);
        if(outSms != -1){
            outSmsRow.setColor(UssdCheckerApp.getAppResources().getColor(R.color.green));
        }
        settings.add(outSmsRow);
        String inSmsText = inSms != -1 ? (delayLabels[IntervalCodeMapper.codeForSeconds(inSms)]).toString() : getString(R.string.disabled);
        RowItem inSmsRow = new RowItem(getString(R.string.incoming_sms), inSmsText, WidgetType.SELECT);
        if(inSms != -1){
            inSmsRow.setColor(UssdCheckerApp.getAppResources().getColor(R.color.green));
        }
        settings.add(inSmsRow);
        RowAdapter adapter = new RowAdapter(this, settings);
        setListAdapter(adapter);
    }

    @Override
    protected Dialog onCreateDialog(int id){
        AlertDialog.Builder intBuilder = new AlertDialog.Builder(this);
        switch (id) {
            case intervalRow:
                intBuilder.setTitle(getString(R.string.dialog_set_interval_title));
                // The initial checked index 1 is only a placeholder; onPrepareDialog replaces it
                // with the stored choice.
                intBuilder.setSingleChoiceItems(intervalLabels, 1, new RefreshPeriodListener(this));
                return intBuilder.create();
            default:
                intBuilder.setTitle(getString(R.string.dialog_delay_title));
                // All four delay rows share this builder. The dialog id is passed to
                // CallSmsIntervalListener so it knows which of the four settings a choice belongs
                // to.
                intBuilder.setSingleChoiceItems(delayLabels, 1, new CallSmsIntervalListener(this, id));
                return intBuilder.create();
        }
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Both branches open the dialog whose id equals the tapped position.
        switch (position){
            case intervalRow:
                showDialog(intervalRow);
                break;
            default:
                showDialog(position);
                break;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case intervalRow:
                final ListView intervalSettingsListView = ((AlertDialog) dialog).getListView();
                // Android reuses the dialog once it has been created, so the stored interval is
                // read again on every showing and the checked item follows later changes.
                int intervalRowSetting = IntervalCodeMapper.codeForMillis(numberDao.getInterval(this.ussdId));
                intervalSettingsListView.clearChoices();
                intervalSettingsListView.setItemChecked(intervalRowSetting, true);
                intervalSettingsListView.setSelection(intervalRowSetting);
                break;
            default:
                // Maps the dialog id to its column: 1 is out_call, 2 is in_call, 3 is out_sms and
                // 4 is in_sms.
                String fldName = null;
                if (id == outCallRow) {
                    fldName = "out_call";
                } else if (id == inCallRow) {
                    fldName = "in_call";
                } else if (id == outSmsRow) {
                    fldName = "out_sms";
                } else if (id == inSmsRow) {
                    fldName = "in_sms";
                }
                int intervalSettingValue = numberDao.getIntField(this.ussdId, fldName);
                final ListView callSmsIntervalView = ((AlertDialog) dialog).getListView();
                int checkedPosition = IntervalCodeMapper.codeForSeconds(intervalSettingValue);
                callSmsIntervalView.clearChoices();
                callSmsIntervalView.setItemChecked(checkedPosition, true);
                // setSelection scrolls the list so the checked item can be seen.
                callSmsIntervalView.setSelection(checkedPosition);

        }
    }

}
