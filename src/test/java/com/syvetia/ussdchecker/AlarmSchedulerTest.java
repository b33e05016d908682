/*
 * Checks AlarmScheduler against the alarms Robolectric records. A repeating alarm for a code
 * replaces any earlier one, an interval of zero cancels it, scheduleAll acts only on its first
 * call in a process, a single run fires after a delay given in seconds, and cancelRemoved keeps
 * only alarms of codes shown on a widget. Each alarm is an RTC_WAKEUP broadcast of
 * SEND_USSD_INTENT with the code id in ussd_id.
 */
package com.syvetia.ussdchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;

import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.database.tables.WidgetIndicatorTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class AlarmSchedulerTest extends UssdTestBase {

    @Test
    public void repeatingAlarmReplacesTheEarlierOneAndZeroCancels() {
        long before = System.currentTimeMillis();
        // A second call for the same id must replace the first alarm, not add another.
        AlarmScheduler.scheduleRepeating(7, 3600000L);
        AlarmScheduler.scheduleRepeating(7, 7200000L);

        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(7200000L, alarm.interval);
        // The first trigger comes one interval after now, not at once.
        assertNear(before + 7200000L, alarm.triggerAtTime);
        assertEquals("SEND_USSD_INTENT", alarmIntent(alarm).getAction());
        assertEquals(7L, alarmIntent(alarm).getLongExtra("ussd_id", -1));

        AlarmScheduler.scheduleRepeating(7, 0);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void scheduleAllRunsOncePerProcess() {
        // Only this code gets an interval, so the code stored next has no interval and should get
        // no alarm.
        long ussdId = storeCode("*100#", "Balance 5");
        new UssdTable().setInterval(ussdId, 3600000L);
        storeCode("*102#", "Bonus 3");

        AlarmScheduler.scheduleAll();
        assertEquals(1, alarms().size());
        assertEquals(ussdId, alarmIntent(alarms().get(0)).getLongExtra("ussd_id", -1));

        new UssdTable().setInterval(ussdId, 7200000L);
        // The table now holds 7200000, but the alarm keeps 3600000, because this second call
        // schedules nothing.
        AlarmScheduler.scheduleAll();
        assertEquals(3600000L, alarms().get(0).interval);
    }

    @Test
    public void singleRunFiresAfterTheDelay() {
        long before = System.currentTimeMillis();
        // The delay is in seconds, so 26 becomes a trigger about 26000 ms from now.
        AlarmScheduler.scheduleSingleRun(3, 26);

        assertEquals(1, alarms().size());
        assertNear(before + 26000L, alarms().get(0).triggerAtTime);
        assertEquals(3L, alarmIntent(alarms().get(0)).getLongExtra("ussd_id", -1));
    }

    @Test
    public void cancelRemovedKeepsTheAlarmsOfCodesOnAWidget() {
        long shown = storeCode("*100#", "Balance 5");
        long hidden = storeCode("*102#", "Bonus 3");
        new WidgetIndicatorTable().insertWidgetIndicator(11, storeIndicator(shown, "Balance", 0));
        AlarmScheduler.scheduleRepeating(shown, 3600000L);
        AlarmScheduler.scheduleRepeating(hidden, 3600000L);

        // Only shown has an indicator linked to widget 11, so only hidden's alarm is cancelled.
        AlarmScheduler.cancelRemoved();

        assertEquals(1, alarms().size());
        assertEquals(shown, alarmIntent(alarms().get(0)).getLongExtra("ussd_id", -1));
    }

    /**
     * Passes when the times differ by less than 3000 ms: expected 10000 with actual 12500 passes,
     * but 13000 fails.
     */
    static void assertNear(long expected, long actual) {
        assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 3000);
    }
}
