/*
 * Handles send-USSD broadcasts that carry a stored USSD row id. With the screen off, it reads the
 * row's "roaming" flag, skips the request when the network is roaming and the flag is not "Y", and
 * otherwise dials the row's "number". With the screen on, it puts the id on RequestQueue instead,
 * and ScreenReceiver sends it back here on the next screen-off. A missing row results in no
 * dialling at all.
 */
package com.syvetia.ussdchecker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.queue.RequestQueue;
import com.syvetia.ussdchecker.util.UssdDialer;

public class UssdRequestReciever extends BroadcastReceiver {
    public static String ussdIdKey = "ussd_id";

    public static String sendUssdAction = "SEND_USSD_INTENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(sendUssdAction)) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                // Bundle.getLong returns 0 when the key is absent.
                long id = bundle.getLong(ussdIdKey);

                if(ScreenReceiver.screenOff){
                    TelephonyManager manager = (TelephonyManager) UssdCheckerApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    Cursor cursor=new UssdTable().getCursorById(id);
                    // A missing row leaves this false, so the request is blocked whenever the
                    // network is roaming.
                    boolean allowedOnRoaming=false;
                    if(cursor.moveToFirst())
                        allowedOnRoaming = "Y".equals(cursor.getString(cursor.getColumnIndexOrThrow("roaming")));
                    cursor.close();
                    if(manager.isNetworkRoaming() && !allowedOnRoaming)
                        return;

                    Log.d("USSDChecker", "make call for id: " + id);


                    UssdTable ussdTable = new UssdTable();
                    Cursor c = ussdTable.getCursorById(id);
                    // The row is queried again for its number. The count check covers the case of
                    // no row, where moveToFirst finds nothing.
                    c.moveToFirst();
                    String ussdNumber = null;
                    if (c.getCount() > 0) {
                        ussdNumber = c.getString(c.getColumnIndexOrThrow("number"));
                    }
                    c.close();
                    if (ussdNumber != null) {
                        UssdDialer.dial(ussdNumber);
                    }
                }else{
                    // Deferred until ScreenReceiver sees the screen turn off.
                    RequestQueue.enqueue(id);
                }
            }
        }
    }

}
