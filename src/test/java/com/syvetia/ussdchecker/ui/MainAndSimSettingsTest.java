/*
 * Covers first launch and the SIM settings list. Confirming the main activity's info dialog stores
 * the version, records the current SIM and hands over to SimSettingsActivity. The SIM screen lists
 * two fixed rows followed by one row per code, and it starts the code screen on a tap, or by
 * itself when no code exists. A long tap offers edit and delete, and delete is checked across
 * every table it touches, scheduled alarms and the widget update broadcast.
 */
package com.syvetia.ussdchecker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;

import com.syvetia.ussdchecker.AlarmScheduler;
import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdTestBase;
import com.syvetia.ussdchecker.database.tables.IndicatorValueTable;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.database.tables.WidgetIndicatorTable;
import com.syvetia.ussdchecker.ui.list.RowAdapter;
import com.syvetia.ussdchecker.ui.ussdnumbersettings.UssdNumberSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainAndSimSettingsTest extends UssdTestBase {

    @Test
    public void versionDialogOkStoresTheVersionAndTheSimOnceAndOpensSimSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dialog id 1 is the info dialog; its title is the info title and the version joined by
        // one space.
        main.showDialog(1);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_info_title) + " " + app.getString(R.string.version),
                shadowOf(info).getTitle());

        click(info, DialogInterface.BUTTON_POSITIVE);
        // a second confirm adds no second SIM
        new SimConfirmListener(main).onClick(info, DialogInterface.BUTTON_POSITIVE);

        assertEquals(app.getString(R.string.version), main.prefs.getString("version_pref", null));
        // The sim rows are counted on all three values together, which ties the single stored row
        // to the current SIM's details.
        assertEquals(1, count("sim", "ssn=? and operator_code=? and operator_name=?", SSN, "25001", "Operator"));
        assertEquals(SimSettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The main activity finishes once it has started the SIM screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void listsTheSimsCodesWithTheirIndicatorsAndOpensThem() {
        long balance = storeCode("*100#", "Balance 5");
        storeIndicator(balance, "A", 0);
        storeIndicator(balance, "B", 1);
        storeCode("*102#", "Bonus 3");
        SimSettingsActivity screen = Robolectric.buildActivity(SimSettingsActivity.class).setup().get();

        RowAdapter rows = (RowAdapter) screen.getListAdapter();
        // Four rows: the add-code row, the codes header, then *100# and *102# in the order they
        // were stored.
        assertEquals(4, rows.getCount());
        assertEquals(app.getString(R.string.setup_new_ussd), rows.getItem(0).getTitle());
        assertEquals(app.getString(R.string.ussd_numbers), rows.getItem(1).getTitle());
        assertEquals("*100#", rows.getItem(2).getTitle());
        // A code's indicator titles are joined with "; ", and a code with none shows the
        // no_indicators string instead.
        assertEquals("A; B", rows.getItem(2).getText());
        assertEquals(app.getString(R.string.no_indicators), rows.getItem(3).getText());
        // With codes present the screen starts nothing on its own, unlike the empty case below.
        assertNull(shadowOf(screen).getNextStartedActivity());

        clickRow(screen, 0);
        Intent addNew = shadowOf(screen).getNextStartedActivity();
        assertEquals(UssdNumberSettingsActivity.class.getName(), addNew.getComponent().getClassName());
        // The code screen started with no extras is the new-code case, matching open(null) in
        // UssdNumberSettingsTest.
        assertNull(addNew.getExtras());
        clickRow(screen, 2);
        assertEquals("*100#", shadowOf(screen).getNextStartedActivity().getStringExtra("ussd_number"));
        shadowOf(screen).clickMenuItem(R.id.about_menuitem);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void simWithoutCodesOpensTheCodeScreenByItself() {
        SimSettingsActivity screen = Robolectric.buildActivity(SimSettingsActivity.class).setup().get();

        // With no stored code, setup alone starts the code screen; nothing is clicked first.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(UssdNumberSettingsActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void longTapEditOpensTheCodeAndDeleteRemovesAllOfIt() {
        long kept = storeCode("*102#", "Bonus 3");
        long gone = storeCode("*100#", "Balance 5");
        int indicator = storeIndicator(gone, "Balance", 0);
        new IndicatorValueTable().insertValue(indicator, 5.0);
        new WidgetIndicatorTable().insertWidgetIndicator(3, indicator);
        // A value, a widget link and an alarm are added for *100# so the delete below can be shown
        // to clear each of them.
        AlarmScheduler.scheduleRepeating(gone, 3600000L);
        SimSettingsActivity screen = Robolectric.buildActivity(SimSettingsActivity.class).setup().get();
        AdapterView.OnItemLongClickListener longTap = screen.getListView().getOnItemLongClickListener();

        // Position 1 is the header row, so a long tap there is not consumed and returns false;
        // position 3 holds *100#, the code stored second.
        assertFalse(longTap.onItemLongClick(screen.getListView(), null, 1, 1));
        assertTrue(longTap.onItemLongClick(screen.getListView(), null, 3, 3));
        // Item 0 of the long-tap menu edits and item 1 deletes; idle() runs after each choice
        // before its effects are checked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("*100#", shadowOf(screen).getNextStartedActivity().getStringExtra("ussd_number"));

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        // Delete asks for confirmation first, and only the positive button removes anything.
        click(dialogTitled(app.getString(R.string.dialog_ussd_delete_notification_title)), DialogInterface.BUTTON_POSITIVE);

        // *102# survives, so the removal is bound to one code, while the indicator, value, widget
        // link and alarm of *100# all go.
        assertFalse(new UssdTable().existsBySsnAndNumber(SSN, "*100#"));
        assertTrue(new UssdTable().existsBySsnAndNumber(SSN, "*102#"));
        assertEquals(0, count("indicator", "ussd_id=?", "" + gone));
        assertNull(storedValue(indicator));
        assertTrue(new WidgetIndicatorTable().getWidgetIds().isEmpty());
        assertTrue(alarms().isEmpty());
        // The last broadcast sent is the widget update, so widgets redraw after the delete.
        assertEquals("USSD_WIDGET_UPDATE", lastBroadcast());
        RowAdapter rows = (RowAdapter) screen.getListAdapter();
        // The list is rebuilt at once: three rows remain, with *102# now on row 2.
        assertEquals(3, rows.getCount());
        assertEquals("*102#", rows.getItem(2).getTitle());
    }

    /**
     * Returns the action of the most recent broadcast the app sent; with none sent the index is -1
     * and get throws.
     */
    private String lastBroadcast() {
        java.util.List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }
}
