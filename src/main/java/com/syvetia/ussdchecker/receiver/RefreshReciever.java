/*
 * Dials the USSD numbers of one widget one at a time, across several broadcasts. A broadcast
 * carrying a widget id loads that widget's numbers with their roaming flags and restarts at the
 * first entry. A broadcast carrying the proceed flag, sent by the stub after a successful
 * response, moves to the next entry. Each broadcast then dials the entry at the current index,
 * which forms a chain that ends once the index passes the last entry. While roaming, an entry not
 * flagged "Y" opens the number's settings screen instead of being dialled.
 */
package com.syvetia.ussdchecker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.ui.ussdnumbersettings.UssdNumberSettingsActivity;
import com.syvetia.ussdchecker.util.UssdDialer;

import java.util.Map;

public class RefreshReciever extends BroadcastReceiver {
    public static String  refreshAction = "REFRESH_INTENT_ACTION";
    public static String proceedKey = "PROCEED_REFRESH";
    public static String widgetIdKey = "widget_id";

    /**
     * Static, so the loaded map and position persist between broadcasts. Keys are the number
     * strings and values are the roaming flags compared with "Y".
     */
    private static Map numbers;
    private static int index = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        UssdTable ussdTable = new UssdTable();

        // If a broadcast carries both extras, the reset to 0 runs first and the increment then
        // makes the index 1.
        if (bundle != null) {
            if (bundle.get(widgetIdKey) != null) {
                numbers = ussdTable.getNumbersRoamingByWidget(bundle.getInt(widgetIdKey));
                index = 0;
            }

            if (bundle.get(proceedKey) != null) {
                index++;
            }
        }

        // Stays null until a widget broadcast has loaded numbers. Once the index reaches the map
        // size, further proceed broadcasts do nothing.
        if (numbers != null && index < numbers.size()) {
            int i = 0;
            // A Map has no positional access, so entries are counted until the index is reached.
            // Index 2 selects the third entry in the map's iteration order.
            for (Object o : numbers.entrySet()) {
                Map.Entry e = (Map.Entry) o;

                if (i == index) {
                    TelephonyManager manager = (TelephonyManager) UssdCheckerApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    // While roaming, only numbers whose flag is exactly "Y" may be dialled.
                    if(manager.isNetworkRoaming() && !"Y".equals(e.getValue())){
                        Intent intentToSettings=new Intent(UssdCheckerApp.getContext(), UssdNumberSettingsActivity.class);
                        // The activity is started from an application context rather than an
                        // activity, so it needs a new task.
                        intentToSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentToSettings.putExtra("ussd_number", (String) e.getKey());
                        intentToSettings.putExtra("roaming_error",true);
                        UssdCheckerApp.getContext().startActivity(intentToSettings);
                        // Returning here without dialling stops the chain, because no response
                        // arrives to send the next proceed broadcast.
                        return;
                    }else
                        UssdDialer.dial((String) e.getKey());

                    return;
                }

                i++;
            }
        }
    }
}
