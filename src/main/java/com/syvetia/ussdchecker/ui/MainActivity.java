/*
 * Launcher entry point that decides where the user goes first. If the stored "version_pref"
 * differs from the bundled version string, it shows an info dialog whose OK button goes to
 * SimConfirmListener. Otherwise it schedules all alarms, records the current SIM in SimTable when
 * it is new, opens SimSettingsActivity and closes itself.
 */
package com.syvetia.ussdchecker.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;

import com.syvetia.ussdchecker.AlarmScheduler;
import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.database.tables.SimTable;
import com.syvetia.ussdchecker.util.PreflightChecker;

public class MainActivity extends Activity {
    
    TelephonyManager telephonyManager;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs= getSharedPreferences("ussd_prefs", MODE_PRIVATE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // This runs before the preflight check, so the screen receiver is registered even when
        // dialing is unavailable.
        UssdCheckerApp.registerScreenReceiver();

        if(!PreflightChecker.canDial(this)){
            Log.d("USSDChecker", this.getClass().getCanonicalName() + " check phone failed - finish activity");
        } else {
            // An empty default means a first launch never matches, so the info dialog always
            // appears the first time.
            if(!prefs.getString("version_pref", "").equals(this.getString(R.string.version))){
                // onCreateDialog ignores the id and always builds the version info dialog.
                this.showDialog(1);
            }else {
                AlarmScheduler.scheduleAll();
                SimTable simDao = new SimTable();
                String currentSsn = telephonyManager.getSimSerialNumber();
                Cursor simCursor = simDao.getCursorBySsn(currentSsn);
                // An empty cursor means this SIM serial has no row yet. The serial, operator code
                // and operator name are stored so later lookups by serial succeed.
                if (simCursor.getCount() == 0){
                    simDao.insertSim(currentSsn, telephonyManager.getNetworkOperator(), telephonyManager.getNetworkOperatorName());
                }
                simCursor.close();
                Intent startNewActivity = new Intent(this, SimSettingsActivity.class);
                startNewActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startNewActivity);
                // finish() removes this activity, so pressing back from SimSettingsActivity does
                // not return to this blank launcher screen.
                this.finish();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_info_title) + " " + getString(R.string.version));
        Spannable text = new SpannableString(getString(R.string.dialog_info_message));
        // The size span covers the whole message: from 0 to its length, at 13 density-independent
        // pixels because the second argument is true.
        text.setSpan(new AbsoluteSizeSpan(13, true), 0, getString(R.string.dialog_info_message).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        builder.setMessage(text);
        builder.setPositiveButton(R.string.ok, new SimConfirmListener(this));
        builder.setIcon(this.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
        return builder.create();
    }


}
