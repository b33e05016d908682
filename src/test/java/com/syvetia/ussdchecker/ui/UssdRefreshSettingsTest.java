/*
 * Checks the refresh settings screen. Three rows show the repeat interval and two delays read from
 * the code's row. Choosing from a row's list dialog stores the value, and for the interval it also
 * schedules or cancels the repeating alarm.
 */
package com.syvetia.ussdchecker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdTestBase;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.ui.list.RowAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class UssdRefreshSettingsTest extends UssdTestBase {

    @Test
    public void showsTheStoredIntervalAndDelays() {
        long ussdId = storeCode("*100#", "Balance 5");
        // 7200000 ms is two hours, and out_call is held in seconds, so 300 shows as 5 min on row
        // 1.
        new UssdTable().setInterval(ussdId, 7200000L);
        new UssdTable().setIntField(ussdId, "out_call", 300);
        RowAdapter rows = (RowAdapter) open(ussdId).getListAdapter();

        int green = app.getResources().getColor(R.color.green);
        assertEquals("2 h", rows.getItem(0).getText());
        // A set value is drawn green, while the unset in_call row shows the disabled string with
        // no colour.
        assertEquals(Integer.valueOf(green), rows.getItem(0).getColor());
        assertEquals("5 min", rows.getItem(1).getText());
        assertEquals(Integer.valueOf(green), rows.getItem(1).getColor());
        assertEquals(app.getString(R.string.disabled), rows.getItem(2).getText());
        assertNull(rows.getItem(2).getColor());
    }

    @Test
    public void choosingAnIntervalStoresAndSchedulesItAndOffCancels() {
        long ussdId = storeCode("*100#", "Balance 5");
        UssdRefreshSettingsActivity screen = open(ussdId);

        // Choice 2 in the interval list is two hours, and storing it schedules exactly one alarm
        // with that period.
        choose(screen, 0, 2);
        assertEquals(7200000L, new UssdTable().getInterval(ussdId));
        assertEquals(1, alarms().size());
        assertEquals(7200000L, alarms().get(0).interval);
        assertEquals("2 h", ((RowAdapter) screen.getListAdapter()).getItem(0).getText());

        // Choice 0 turns refresh off: the interval is stored as -1 and the alarm is removed.
        choose(screen, 0, 0);
        assertEquals(-1L, new UssdTable().getInterval(ussdId));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void choosingADelayStoresSecondsAndShowsThatDelay() {
        long ussdId = storeCode("*100#", "Balance 5");
        UssdRefreshSettingsActivity screen = open(ussdId);

        // Choice 2 of the row 2 list stores 300 seconds in in_call, shown as 5 min.
        choose(screen, 2, 2);

        assertEquals(300, new UssdTable().getIntField(ussdId, "in_call"));
        assertEquals("5 min", ((RowAdapter) screen.getListAdapter()).getItem(2).getText());
    }

    private UssdRefreshSettingsActivity open(long ussdId) {
        Intent intent = new Intent(app, UssdRefreshSettingsActivity.class).putExtra("ussd_id", ussdId);
        return Robolectric.buildActivity(UssdRefreshSettingsActivity.class, intent).setup().get();
    }

    /**
     * Taps a row, picks an item from the latest list dialog, then idles so the store and any
     * scheduling have run.
     */
    private static void choose(UssdRefreshSettingsActivity screen, int row, int choice) {
        clickRow(screen, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        idle();
    }
}
