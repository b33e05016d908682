/*
 * Drives the code screen, UssdNumberSettingsActivity, through adding a code, dialing it and
 * managing the amounts found in the reply. A dial shows up as an ACTION_CALL intent started for a
 * result. answerCall stores a reply the way the phone app would and feeds RESULT_OK back, after
 * which the screen saves the message and rebuilds its rows. Rows 0 to 3 are the code, roaming,
 * interval and indicators header, and the reply's amounts follow from row 4, named or not.
 * Roaming, duplicate codes, empty input, deletion and naming are checked against the tables as
 * well as the rows.
 */
package com.syvetia.ussdchecker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdTestBase;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.IndicatorValueTable;
import com.syvetia.ussdchecker.database.tables.SimTable;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.database.tables.WidgetIndicatorTable;
import com.syvetia.ussdchecker.model.UssdState;
import com.syvetia.ussdchecker.queue.RequestHolder;
import com.syvetia.ussdchecker.ui.list.RowAdapter;
import com.syvetia.ussdchecker.ui.list.RowItem;
import com.syvetia.ussdchecker.ui.ussdnumbersettings.UssdNumberSettingsActivity;
import com.syvetia.ussdchecker.util.ResponseParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class UssdNumberSettingsTest extends UssdTestBase {

    /**
     * REPLY holds two amounts, 150.50 and 30, so a screen showing it has six rows.
     */
    private static final String REPLY = "Balance 150.50 rub, bonus 30 min, it's yours";

    @Test
    public void newCodeIsDialedAndStoredWithItsAmountsAsRowsToSetUp() {
        // Only the SIM is stored, so no code exists yet and open(null) asks for a new one.
        new SimTable().insertSim(SSN, "25001", "Operator");
        UssdNumberSettingsActivity screen = open(null);
        AlertDialog codeDialog = dialogTitled(app.getString(R.string.dialog_set_ussd_number_title));
        EditText code = codeDialog.findViewById(R.id.dialog_input);
        // An A key is typed among the dial keys and the field still ends as *100#, so the input
        // refuses that letter.
        type(code, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_POUND);
        assertEquals("*100#", code.getText().toString());

        click(codeDialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming puts the current request into the sending state before any reply comes back.
        assertEquals(UssdState.USSD_SENDING, RequestHolder.getCurrent().getResponse());
        // The dial URI carries # encoded as %23.
        answerCall(screen, "tel:*100%23", REPLY);

        assertEquals(REPLY, new UssdTable().getMessage(new UssdTable().getIdBySsnAndNumber(SSN, "*100#")));
        RowAdapter rows = (RowAdapter) screen.getListAdapter();
        // Six rows: four fixed rows plus one for each amount in REPLY.
        assertEquals(6, rows.getCount());
        assertEquals("*100#", rows.getItem(0).getTitle());
        assertEquals(REPLY, rows.getItem(0).getText());
        assertEquals(app.getString(R.string.roaming), rows.getItem(1).getTitle());
        assertEquals(app.getString(R.string.interval), rows.getItem(2).getTitle());
        assertEquals(app.getString(R.string.indicators), rows.getItem(3).getTitle());
        List<Integer> palette = ResponseParser.getColorPalette();
        // Unnamed amount rows show tap_to_setup as the title and text ending in not_conf, and they
        // take palette colours in order, index 0 at row 4.
        for (int row = 4; row < 6; row++) {
            assertEquals(app.getString(R.string.tap_to_setup), rows.getItem(row).getTitle());
            assertTrue(rows.getItem(row).getText().endsWith(" " + app.getString(R.string.not_conf)));
            assertEquals(palette.get(row - 4), rows.getItem(row).getColor());
        }
    }

    @Test
    public void whileRoamingTheRoamingInfoComesFirstAndAStoredCodeIsRefused() {
        storeCode("*100#", REPLY);
        // Roaming with a code already stored: the roaming info dialog must come before the code
        // dialog, which is null until the info is confirmed.
        phone.setIsNetworkRoaming(true);
        UssdNumberSettingsActivity screen = open(null);
        assertNull(dialogTitled(app.getString(R.string.dialog_set_ussd_number_title)));

        click(dialogTitled(app.getString(R.string.dialog_roaming_info_title)), DialogInterface.BUTTON_POSITIVE);
        AlertDialog codeDialog = dialogTitled(app.getString(R.string.dialog_set_ussd_number_title));
        ((EditText) codeDialog.findViewById(R.id.dialog_input)).setText("*100#");
        click(codeDialog, DialogInterface.BUTTON_POSITIVE);

        // A code already stored for this SIM is refused before dialing; nothing is started and the
        // duplicate dialog shows.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        AlertDialog duplicate = dialogTitled(app.getString(R.string.dialog_duplicated_ussd_title));
        click(duplicate, DialogInterface.BUTTON_POSITIVE);
        // After the duplicate warning the same code dialog is shown again, so the typed code can
        // be edited.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == codeDialog && codeDialog.isShowing());
    }

    @Test
    public void anEmptyCodeKeepsTheStoredOneAndDialsNothing() {
        long ussdId = storeCode("*100#", REPLY);
        storeIndicator(ussdId, "Balance", 0);
        // An existing code opens straight onto its rows, and row 0 reopens the code dialog.
        UssdNumberSettingsActivity screen = open("*100#");

        clickRow(screen, 0);
        AlertDialog codeDialog = dialogTitled(app.getString(R.string.dialog_set_ussd_number_title));
        ((EditText) codeDialog.findViewById(R.id.dialog_input)).setText("");
        click(codeDialog, DialogInterface.BUTTON_POSITIVE);

        // Empty input starts no call and leaves the stored code and its indicator in place.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertTrue(new UssdTable().existsBySsnAndNumber(SSN, "*100#"));
        assertEquals(1, count("indicator", null));
    }

    @Test
    public void storedCodeShowsLatestValuesFlipsRoamingAndOpensRefreshSettings() {
        long ussdId = storeCode("*100#", REPLY);
        int balance = storeIndicator(ussdId, "Balance", 0);
        // 1234567 appears on the indicator row grouped by spaces, while the unnamed second amount
        // keeps tap_to_setup.
        new IndicatorValueTable().insertValue(balance, 1234567.0);
        UssdNumberSettingsActivity screen = open("*100#");

        RowAdapter rows = (RowAdapter) screen.getListAdapter();
        assertEquals("Balance", rows.getItem(4).getTitle());
        assertEquals("1 234 567", rows.getItem(4).getText());
        assertEquals(app.getString(R.string.tap_to_setup), rows.getItem(5).getTitle());

        // Each tap on row 1 flips the roaming column between Y and N along with the row's checked
        // state.
        clickRow(screen, 1);
        assertTrue(rows.getItem(1).isChecked());
        assertEquals("Y", roaming(ussdId));
        clickRow(screen, 1);
        assertEquals("N", roaming(ussdId));

        // Row 2 opens the refresh settings with the code's row id, not its number.
        clickRow(screen, 2);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(UssdRefreshSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(ussdId, settings.getLongExtra("ussd_id", -1));
    }

    @Test
    public void refreshDialsAgainAndOverwritesTheReplyAndValues() {
        long ussdId = storeCode("*100#", REPLY);
        int balance = storeIndicator(ussdId, "Balance", 0);
        UssdNumberSettingsActivity screen = open("*100#");

        // The refresh menu item dials the stored code again; the new reply replaces the message,
        // the Balance value becomes 99 and row 0 shows the new text.
        shadowOf(screen).clickMenuItem(R.id.refresh_menuitem);
        answerCall(screen, "tel:*100%23", "Balance 99 rub, bonus 7 min");

        assertEquals("Balance 99 rub, bonus 7 min", new UssdTable().getMessage(ussdId));
        assertEquals(99.0, storedValue(balance), 0);
        assertEquals("Balance 99 rub, bonus 7 min", ((RowAdapter) screen.getListAdapter()).getItem(0).getText());
    }

    @Test
    public void refreshWhileRoamingWithoutPermissionShowsTheErrorAndDialsNothing() {
        storeCode("*100#", REPLY);
        UssdNumberSettingsActivity screen = open("*100#");
        // Roaming is switched on after the screen opens while the code's roaming flag is not Y, so
        // refresh shows the roaming error instead of dialing.
        phone.setIsNetworkRoaming(true);

        shadowOf(screen).clickMenuItem(R.id.refresh_menuitem);

        assertTrue(dialogTitled(app.getString(R.string.dialog_roaming_error_title)).isShowing());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void deleteConfirmsRemovesTheCodeAndCloses() {
        long ussdId = storeCode("*100#", REPLY);
        int balance = storeIndicator(ussdId, "Balance", 0);
        new IndicatorValueTable().insertValue(balance, 150.5);
        UssdNumberSettingsActivity screen = open("*100#");

        // Delete from the menu asks first; after confirming, the code, its indicators and their
        // values are gone and the screen finishes.
        shadowOf(screen).clickMenuItem(R.id.delete_menuitem);
        click(dialogTitled(app.getString(R.string.dialog_ussd_delete_notification_title)), DialogInterface.BUTTON_POSITIVE);

        assertFalse(new UssdTable().existsBySsnAndNumber(SSN, "*100#"));
        assertEquals(0, count("indicator", null));
        assertEquals(0, count("indicator_value", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void namingAnAmountStoresTheIndicatorAndADuplicateNameIsRefused() {
        long ussdId = storeCode("*100#", REPLY);
        storeIndicator(storeCode("*102#", "Bonus 3"), "Bonus", 0);
        UssdNumberSettingsActivity screen = open("*100#");

        // Row 5 is the unnamed second amount, 30, and a tap on it opens the set-indicator dialog.
        clickRow(screen, 5);
        AlertDialog name = dialogTitled(app.getString(R.string.dialog_set_indicator_title));
        ((EditText) name.findViewById(R.id.dialog_input)).setText("Bonus");
        click(name, DialogInterface.BUTTON_POSITIVE);
        // The clash with Bonus, a title on another code, stores nothing, and after the warning the
        // same naming dialog stays open for another try.
        assertEquals(1, count("indicator", null));
        click(dialogTitled(app.getString(R.string.dialog_duplicated_indicator_title)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(name.isShowing());

        ((EditText) name.findViewById(R.id.dialog_input)).setText("Minutes");
        click(name, DialogInterface.BUTTON_POSITIVE);

        // The new indicator takes position 1, its amount's index in the reply counted from 0, its
        // value 30 is stored at once, and the widget update broadcast follows.
        int minutes = new IndicatorTable().getIdByUssdAndTitle(ussdId, "Minutes");
        assertEquals(1, count("indicator", "_id=? and position=1", "" + minutes));
        assertEquals(30.0, storedValue(minutes), 0);
        RowItem row = ((RowAdapter) screen.getListAdapter()).getItem(5);
        assertEquals("Minutes", row.getTitle());
        // trim() is used because the value may come with surrounding spaces, as amounts split from
        // a reply do.
        assertEquals("30", row.getText().trim());
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        assertEquals("USSD_WIDGET_UPDATE", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void longTapOnAnIndicatorEditsOrCleansIt() {
        long ussdId = storeCode("*100#", REPLY);
        int balance = storeIndicator(ussdId, "Balance", 0);
        new IndicatorValueTable().insertValue(balance, 150.5);
        new WidgetIndicatorTable().insertWidgetIndicator(2, balance);
        UssdNumberSettingsActivity screen = open("*100#");

        // Row 4 holds Balance; item 0 of its long-tap menu opens the indicator screen with its id
        // and the code number.
        screen.getListView().getOnItemLongClickListener().onItemLongClick(screen.getListView(), null, 4, 4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(IndicatorSettingsActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(balance, edit.getIntExtra("indicator_id", -1));
        assertEquals("*100#", edit.getStringExtra("ussd_number"));

        screen.getListView().getOnItemLongClickListener().onItemLongClick(screen.getListView(), null, 4, 4);
        // Item 1 cleans the indicator: the indicator, its values and its widget link are removed,
        // and row 4 goes back to an unnamed amount.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();

        assertEquals(0, count("indicator", null));
        assertEquals(0, count("indicator_value", null));
        assertEquals(0, count("widget_indicator", null));
        RowItem row = ((RowAdapter) screen.getListAdapter()).getItem(4);
        assertEquals(app.getString(R.string.tap_to_setup), row.getTitle());
        assertTrue(row.getText().endsWith(app.getString(R.string.not_conf)));
    }

    @Test
    public void indicatorRowsTakePositionFromFourAndColoursWrapAfterTheTenth() {
        // The reply becomes "1 x 2 x ... x 12", twelve amounts each separated by text, so twelve
        // amount rows follow the four fixed ones.
        long ussdId = storeCode("*100#", "1 2 3 4 5 6 7 8 9 10 11 12".replace(" ", " x "));
        // Position 10 is the eleventh amount at row 4 + 10. It takes palette index 0 while row 4 +
        // 9 takes index 9, so the colours wrap after ten.
        storeIndicator(ussdId, "Eleventh", 10);
        UssdNumberSettingsActivity screen = open("*100#");

        RowAdapter rows = (RowAdapter) screen.getListAdapter();
        List<Integer> palette = ResponseParser.getColorPalette();
        assertEquals(4 + 12, rows.getCount());
        assertEquals("Eleventh", rows.getItem(4 + 10).getTitle());
        assertEquals(palette.get(0), rows.getItem(4 + 10).getColor());
        assertEquals(palette.get(9), rows.getItem(4 + 9).getColor());
        // firstIndicatorPosition is the static row index of the first amount.
        assertEquals(4, UssdNumberSettingsActivity.firstIndicatorPosition);
    }

    /**
     * Passing null leaves out the ussd_number extra, which is the new-code case.
     */
    private UssdNumberSettingsActivity open(String code) {
        Intent intent = new Intent(app, UssdNumberSettingsActivity.class);
        if (code != null) {
            intent.putExtra("ussd_number", code);
        }
        return Robolectric.buildActivity(UssdNumberSettingsActivity.class, intent).setup().get();
    }

    /** The phone app answers the dialed code, then the call's result comes back. */
    private void answerCall(Activity screen, String expectedUri, String reply) {
        // The dial must be started for a result, since the screen learns of the answer through
        // that result.
        ShadowActivity.IntentForResult call = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CALL, call.intent.getAction());
        assertEquals(expectedUri, call.intent.getDataString());
        // The reply is stored for *100# whatever URI was checked, so this helper only fits tests
        // that dial that code.
        replyAsPhoneApp("*100#", reply);
        // The same call intent comes back with RESULT_OK, and idle() lets the screen handle the
        // reply before the caller's assertions.
        shadowOf(screen).receiveResult(call.intent, Activity.RESULT_OK, null);
        idle();
    }

    /**
     * The field is focused first so key events reach it, and each key sends a down and an up
     * event, the way a real press does.
     */
    private static void type(EditText field, int... keys) {
        field.requestFocus();
        for (int key : keys) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    /**
     * Reads the stored roaming flag, Y or N, from the code's row.
     */
    private String roaming(long ussdId) {
        android.database.Cursor cursor = new UssdTable().findById(ussdId);
        String flag = cursor.getString(cursor.getColumnIndexOrThrow("roaming"));
        cursor.close();
        return flag;
    }
}
