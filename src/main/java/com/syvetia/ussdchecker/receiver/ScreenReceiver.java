/*
 * Tracks whether the screen is off in a public static flag that UssdRequestReciever reads to
 * decide between dialling and queuing. When the screen turns off and requests are waiting, the
 * first queued id is sent back as a send-USSD broadcast and removed from the queue. Because the
 * flag is already true by then, that broadcast is dialled rather than queued again. Only one
 * queued id is released per screen-off event.
 */
package com.syvetia.ussdchecker.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvetia.ussdchecker.AlarmScheduler;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.queue.RequestQueue;

public class ScreenReceiver extends BroadcastReceiver {
    public static boolean screenOff = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("USSDChecker", intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Set before the broadcast below is sent, so the receiving side sees the screen as
            // off.
            screenOff = true;

            if (RequestQueue.size() > 0) {
                long id = RequestQueue.getFirstId();

                Intent inUssdIntent = new Intent(UssdRequestReciever.sendUssdAction);
                inUssdIntent.putExtra(UssdRequestReciever.ussdIdKey, id);

                // Takes a fresh request code from the shared counter so this PendingIntent does
                // not match an earlier one with the same action.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(UssdCheckerApp.getContext(), AlarmScheduler.requestCode++, inUssdIntent, 0);

                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

                // The id is removed even when sending failed.
                RequestQueue.removeId(id);
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
        }
    }
}
