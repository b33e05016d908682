/*
 * Exercises the indicator settings screen: renaming with a refusal of duplicate titles, storing
 * and clearing the negative marker, and how the code screen rereads stored amounts after the
 * marker changes. Each test seeds rows through the base-class helpers and opens the activity with
 * an intent carrying indicator_id and ussd_number. It then drives the dialogs, found by title, and
 * checks both the IndicatorTable columns and the RowAdapter text. The last test chains two
 * screens: it taps a row on the code screen, takes the intent that screen starts, and builds the
 * indicator screen from it.
 */
package com.syvetia.ussdchecker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdTestBase;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.IndicatorValueTable;
import com.syvetia.ussdchecker.ui.list.RowAdapter;
import com.syvetia.ussdchecker.ui.ussdnumbersettings.UssdNumberSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class IndicatorSettingsTest extends UssdTestBase {

    @Test
    public void renamesUnlessAnotherIndicatorHasTheTitle() {
        // A second code with an indicator titled Bonus is stored so that renaming to Bonus clashes
        // with a title on another code.
        long ussdId = storeCode("*100#", "Balance 150.50 rub");
        int balance = storeIndicator(ussdId, "Balance", 0);
        storeIndicator(storeCode("*102#", "Bonus 3"), "Bonus", 0);
        IndicatorSettingsActivity screen = open(balance);
        RowAdapter rows = (RowAdapter) screen.getListAdapter();
        assertEquals("Balance", rows.getItem(0).getText());
        // Row 0 shows the title and row 1 the negative marker, which reads as the disabled string
        // while no marker is stored.
        assertEquals(app.getString(R.string.disabled), rows.getItem(1).getText());

        clickRow(screen, 0);
        AlertDialog rename = dialogTitled(app.getString(R.string.dialog_set_indicator_name_title));
        input(rename).setText("Bonus");
        click(rename, DialogInterface.BUTTON_POSITIVE);
        // Confirming the duplicate warning must reopen a fresh rename dialog, a different instance
        // as assertNotSame checks, and the stored title must still be the old one.
        click(dialogTitled(app.getString(R.string.dialog_duplicated_indicator_title)), DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = dialogTitled(app.getString(R.string.dialog_set_indicator_name_title));
        assertNotSame(rename, again);
        assertTrue(again.isShowing());
        assertEquals("Balance", new IndicatorTable().getTitle(balance));

        input(again).setText("Main");
        click(again, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Main", new IndicatorTable().getTitle(balance));
        assertEquals("Main", rows.getItem(0).getText());
    }

    @Test
    public void markerIsStoredAndBlankInputClearsIt() {
        int balance = storeIndicator(storeCode("*100#", "Balance 150.50 rub"), "Balance", 0);
        IndicatorSettingsActivity screen = open(balance);
        RowAdapter rows = (RowAdapter) screen.getListAdapter();

        clickRow(screen, 1);
        AlertDialog marker = dialogTitled(app.getString(R.string.dialog_set_indicator_negative_title));
        input(marker).setText("debt");
        click(marker, DialogInterface.BUTTON_POSITIVE);
        // negative() reads the raw column, so the marker is checked both in storage and in the
        // text of row 1.
        assertEquals("debt", negative(balance));
        assertEquals("debt", rows.getItem(1).getText());

        clickRow(screen, 1);
        // The test writes into the dialog object from the first tap, so the second tap must reopen
        // that same instance. Whitespace-only input counts as blank: the column becomes null and
        // the row falls back to the disabled text.
        input(marker).setText("  ");
        click(marker, DialogInterface.BUTTON_POSITIVE);
        assertNull(negative(balance));
        assertEquals(app.getString(R.string.disabled), rows.getItem(1).getText());
    }

    @Test
    public void codeScreenRereadsTheWholeAmountWithTheMarkerOnReturn() throws InterruptedException {
        // Amount rows start at 4 on the code screen, so row 5 is the second amount, 42.60, whose
        // preceding text holds Debt; the indicator at position 1 sits on it.
        long ussdId = storeCode("*100#", "Balance 150.75 rub. Debt 42.60 rub. Minutes 300 min");
        int owed = storeIndicator(ussdId, "Owed", 1);
        // An unsigned value is stored first, so the first reread has to flip its sign.
        new IndicatorValueTable().insertValue(owed, 42.6);
        Intent intent = new Intent(app, UssdNumberSettingsActivity.class).putExtra("ussd_number", "*100#");
        ActivityController<UssdNumberSettingsActivity> code =
                Robolectric.buildActivity(UssdNumberSettingsActivity.class, intent).setup();
        RowAdapter rows = (RowAdapter) code.get().getListAdapter();

        setMarkerFromRow(code.get(), 5, "Debt");
        Thread.sleep(5); // values are ordered by their millisecond insert time
        // Pausing and resuming makes the code screen reread the reply; with Debt as the marker,
        // the newly stored value and the row text become -42.6.
        code.pause().resume();
        assertEquals(-42.6, storedValue(owed), 0);
        assertEquals("-42.6", rows.getItem(5).getText());

        // A blank marker clears it, and the next resume stores the plain 42.6 again as a newer
        // value.
        setMarkerFromRow(code.get(), 5, " ");
        Thread.sleep(5);
        code.pause().resume();
        assertEquals(42.6, storedValue(owed), 0);
        assertEquals("42.6", rows.getItem(5).getText());
    }

    /**
     * Follows the user's path. A tap on the amount row makes the code screen start the indicator
     * screen, which is built from that same intent so it gets the same extras, and its row 1 opens
     * the marker dialog.
     */
    private void setMarkerFromRow(UssdNumberSettingsActivity code, int row, String marker) {
        clickRow(code, row);
        Intent started = shadowOf(code).getNextStartedActivity();
        IndicatorSettingsActivity screen = Robolectric.buildActivity(IndicatorSettingsActivity.class, started).setup().get();
        clickRow(screen, 1);
        AlertDialog dialog = dialogTitled(app.getString(R.string.dialog_set_indicator_negative_title));
        input(dialog).setText(marker);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Builds the indicator screen directly with the two extras it reads; the code is fixed to
     * *100#, so this helper only fits tests that stored that code.
     */
    private IndicatorSettingsActivity open(int indicatorId) {
        Intent intent = new Intent(app, IndicatorSettingsActivity.class)
                .putExtra("indicator_id", indicatorId).putExtra("ussd_number", "*100#");
        return Robolectric.buildActivity(IndicatorSettingsActivity.class, intent).setup().get();
    }

    private static EditText input(AlertDialog dialog) {
        return dialog.findViewById(R.id.dialog_input);
    }

    /**
     * The cursor is read without moving it, so findById is expected to return it already on the
     * matching row.
     */
    private String negative(int indicatorId) {
        android.database.Cursor cursor = new IndicatorTable().findById(indicatorId);
        String marker = cursor.getString(cursor.getColumnIndexOrThrow("negative"));
        cursor.close();
        return marker;
    }
}
