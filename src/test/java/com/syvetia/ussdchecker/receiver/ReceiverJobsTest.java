/*
 * Drives the app's broadcast receivers with real broadcasts. Checks what they leave behind: the
 * current request in RequestHolder, ACTION_CALL intents, the request queue and scheduled alarms.
 * Covers dialing, stepping through a widget's codes, holding alarm runs until the screen goes off,
 * roaming limits, and the delays that calls and SMS set before a code runs. send runs the main
 * looper after each broadcast, so receiver work is done before the next assertion.
 */
package com.syvetia.ussdchecker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.UssdTestBase;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.database.tables.WidgetIndicatorTable;
import com.syvetia.ussdchecker.model.UssdState;
import com.syvetia.ussdchecker.queue.RequestHolder;
import com.syvetia.ussdchecker.queue.RequestQueue;
import com.syvetia.ussdchecker.ui.SimSettingsActivity;
import com.syvetia.ussdchecker.ui.ussdnumbersettings.UssdNumberSettingsActivity;
import com.syvetia.ussdchecker.util.UssdDialer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

public class ReceiverJobsTest extends UssdTestBase {

    @Test
    public void dialPublishesASendingRequestAndCallsTheCode() {
        long ussdId = storeCode("*100#", "Balance 5");

        // dial makes the stored code with this number the current request, in USSD_SENDING, and
        // starts a call; in the tel: URI the # appears percent-encoded as %23.
        UssdDialer.dial("*100#");

        assertEquals(UssdState.USSD_SENDING, RequestHolder.getCurrent().getResponse());
        assertEquals(Long.valueOf(ussdId), RequestHolder.getCurrent().getId());
        assertEquals("tel:*100%23", nextCall());
    }

    @Test
    public void widgetTapDialsEachCodeOfTheWidgetInTurn() {
        long first = storeCode("*100#", "Balance 5");
        long second = storeCode("*102#", "Bonus 3");
        WidgetIndicatorTable links = new WidgetIndicatorTable();
        links.insertWidgetIndicator(5, storeIndicator(first, "Balance", 0));
        links.insertWidgetIndicator(5, storeIndicator(second, "Bonus", 0));
        Set<Long> dialed = new HashSet<Long>();

        // The widget_id broadcast dials the widget's first code and each PROCEED_REFRESH dials the
        // next. Only the set of dialed ids is compared, not their order.
        send(new Intent("REFRESH_INTENT_ACTION").putExtra("widget_id", 5));
        dialed.add(RequestHolder.getCurrent().getId());
        send(new Intent("REFRESH_INTENT_ACTION").putExtra("PROCEED_REFRESH", true));
        dialed.add(RequestHolder.getCurrent().getId());
        // With the current request cleared, the third proceed comes after the last code and must
        // dial nothing.
        RequestHolder.setCurrent(null);
        send(new Intent("REFRESH_INTENT_ACTION").putExtra("PROCEED_REFRESH", true));

        assertEquals(new HashSet<Long>(java.util.Arrays.asList(first, second)), dialed);
        assertNull(RequestHolder.getCurrent());
    }

    @Test
    public void widgetTapWhileRoamingOpensTheCodeWithTheRoamingError() {
        long ussdId = storeCode("*100#", "Balance 5");
        new WidgetIndicatorTable().insertWidgetIndicator(5, storeIndicator(ussdId, "Balance", 0));
        // While roaming, a widget tap opens UssdNumberSettingsActivity with the code and a
        // roaming_error flag, and dials nothing.
        phone.setIsNetworkRoaming(true);

        send(new Intent("REFRESH_INTENT_ACTION").putExtra("widget_id", 5));

        Intent opened = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(UssdNumberSettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("*100#", opened.getStringExtra("ussd_number"));
        assertTrue(opened.getBooleanExtra("roaming_error", false));
        assertNull(RequestHolder.getCurrent());
    }

    @Test
    public void alarmWaitsWhileTheScreenIsOnAndDialsWhenItGoesOff() {
        long ussdId = storeCode("*100#", "Balance 5");
        // With the screen receiver registered and the screen on, an alarm run queues its code
        // instead of dialing.
        UssdCheckerApp.registerScreenReceiver();
        send(new Intent(Intent.ACTION_SCREEN_ON));

        send(new Intent("SEND_USSD_INTENT").putExtra("ussd_id", ussdId));
        assertEquals(1, RequestQueue.size());
        assertNull(RequestHolder.getCurrent());

        // Screen off empties the queue: the queued code becomes the current request and its call
        // starts.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(0, RequestQueue.size());
        assertEquals(Long.valueOf(ussdId), RequestHolder.getCurrent().getId());
        assertEquals("tel:*100%23", nextCall());
    }

    @Test
    public void alarmWithScreenOffWhileRoamingDialsOnlyCodesAllowedToRoam() {
        long stays = storeCode("*100#", "Balance 5");
        long roams = storeCode("*102#", "Bonus 3");
        new UssdTable().setRoaming(roams, true);
        phone.setIsNetworkRoaming(true);
        // Set directly so alarm runs see the screen as off without any broadcast.
        ScreenReceiver.screenOff = true;

        // While roaming, a code without the roaming flag is skipped; the one marked by setRoaming
        // is dialed.
        send(new Intent("SEND_USSD_INTENT").putExtra("ussd_id", stays));
        assertNull(RequestHolder.getCurrent());

        send(new Intent("SEND_USSD_INTENT").putExtra("ussd_id", roams));
        assertEquals(Long.valueOf(roams), RequestHolder.getCurrent().getId());
    }

    @Test
    public void callsAndSmsScheduleTheCodesWithThatDelay() {
        long ussdId = storeCode("*100#", "Balance 5");
        UssdTable codes = new UssdTable();
        // Delays in seconds by event: out_call 60, in_call 300, out_sms 600, in_sms 1800; the
        // second code sets only in_call 60.
        codes.setIntField(ussdId, "out_call", 60);
        codes.setIntField(ussdId, "in_call", 300);
        codes.setIntField(ussdId, "out_sms", 600);
        codes.setIntField(ussdId, "in_sms", 1800);
        long incomingOnly = storeCode("*102#", "Bonus 3");
        codes.setIntField(incomingOnly, "in_call", 60);

        // Ringing, then offhook, then idle is an answered incoming call. The first code is due in
        // 300 s; the second, stored with 60, is expected at 62.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(new HashSet<Long>(java.util.Arrays.asList(300L, 62L)), delaysThenClear());

        // Offhook then idle with no ringing is an outgoing call, and only the first code has
        // out_call (60).
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(java.util.Collections.singleton(60L), delaysThenClear());

        sendToFreshReceiver(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        assertEquals(java.util.Collections.singleton(1800L), delaysThenClear());

        sendToFreshReceiver(new Intent("android.provider.Telephony.SMS_SENT"));
        assertEquals(java.util.Collections.singleton(600L), delaysThenClear());
    }

    @Test
    public void aRunForADeletedCodeDialsNothing() {
        long ussdId = storeCode("*100#", "Balance 5");
        new UssdTable().setIntField(ussdId, "in_call", 45);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        Intent run = alarmIntent(alarms().get(0));
        SimSettingsActivity screen = Robolectric.buildActivity(SimSettingsActivity.class).setup().get();
        screen.getListView().getOnItemLongClickListener().onItemLongClick(screen.getListView(), null, 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        click(dialogTitled(app.getString(R.string.dialog_ussd_delete_notification_title)), DialogInterface.BUTTON_POSITIVE);
        ScreenReceiver.screenOff = true;

        send(run);

        assertNull(RequestHolder.getCurrent());
    }

    private void phoneState(String state) {
        sendToFreshReceiver(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    /** The system makes a new object of a manifest receiver for each broadcast; Robolectric keeps one. */
    private void sendToFreshReceiver(Intent intent) {
        for (ShadowApplication.Wrapper registered : shadowOf((Application) app).getRegisteredReceivers()) {
            if (registered.broadcastReceiver instanceof CallAndSmsReciever) {
                registered.context.unregisterReceiver(registered.broadcastReceiver);
                registered.context.registerReceiver(new CallAndSmsReciever(), registered.intentFilter);
            }
        }
        send(intent);
    }

    private Set<Long> delaysThenClear() {
        Set<Long> delays = new HashSet<Long>();
        long now = System.currentTimeMillis();
        for (ScheduledAlarm alarm : alarms()) {
            // Rounds the seconds left: a trigger 299.6 s ahead counts as 300. Each alarm is
            // cancelled once read, so the next check sees only newly scheduled ones.
            delays.add(Math.round((alarm.triggerAtTime - now) / 1000.0));
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        return delays;
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private String nextCall() {
        Intent call = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Fails unless the next started activity is ACTION_CALL; returns its data as a string,
        // such as tel:*100%23.
        return call.getDataString();
    }
}
