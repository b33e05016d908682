/*
 * Schedules a one-shot run for every stored USSD row that has a delay set for the event that just
 * happened. SMS broadcasts choose the "in_sms" or "out_sms" delay column. Phone-state broadcasts
 * arrive one per transition, so a static field records the call direction between them, and the
 * delays are applied only when the phone returns to idle. Rows in the same batch are spread out by
 * adding 2 more per row to their stored delays.
 */
package com.syvetia.ussdchecker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import com.syvetia.ussdchecker.AlarmScheduler;
import com.syvetia.ussdchecker.database.tables.UssdTable;

public class CallAndSmsReciever extends BroadcastReceiver {
    /**
     * 0 means no call seen yet, 1 means ringing was seen, 2 means off-hook with no ringing before
     * it. The field is static so its value survives between separate broadcasts.
     */
    private static int callState = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            Cursor c;
            int delay;
            int id;

            String delayColumn = null;
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
                delayColumn = "in_sms";
            else if (intent.getAction().equals("android.provider.Telephony.SMS_SENT"))
                delayColumn = "out_sms";

            c = new UssdTable().getCursorWithColumnSet(delayColumn);
            delay = 0;
            while (c.moveToNext()) {
                id = c.getInt(c.getColumnIndexOrThrow("_id"));
                // Example: rows with stored delays 10, 10 and 5 are scheduled at 10, 12 and 9, so
                // rows with equal delays do not fire together.
                AlarmScheduler.scheduleSingleRun(id, c.getInt(c.getColumnIndexOrThrow(delayColumn)) + delay);
                delay += 2;
            }

            c.close();

            return;

        }

        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            callState = 1;
        } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            String delayColumn;
            // Idle after ringing counts as an incoming call. Idle from any other state, including
            // 0, uses the outgoing column.
            if (callState == 1)
                delayColumn = "in_call";
            else
                delayColumn = "out_call";

            UssdTable ussdTable = new UssdTable();
            Cursor c = ussdTable.getCursorWithColumnSet(delayColumn);

            int delay = 0;
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndexOrThrow("_id"));
                AlarmScheduler.scheduleSingleRun(id, c.getInt(c.getColumnIndexOrThrow(delayColumn)) + delay);
                delay += 2;
            }


            c.close();

            // Reset so the next call is classified from scratch.
            callState = 0;
        } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            // Off-hook after ringing means an incoming call was answered, so the incoming mark is
            // kept.
            if (callState != 1) {
                callState = 2;
            }
        }
    }
}
