/*
 * Launches the app through the manifest's launcher entry and expects the update-application alert
 * as the latest dialog. Pressing its positive button must finish the launched activity.
 */
package com.syvetia.ussdchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends UssdTestBase {

    @Test
    public void launchEndsOnTheUpdateAlertWhoseOkClosesTheApp() throws Exception {
        Activity main = Start.launch().get();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_update_application_title), shadowOf(alert).getTitle());
        assertEquals(app.getString(R.string.dialog_update_application_message), shadowOf(alert).getMessage());
        // click also runs the main looper, so the button's handler has finished before isFinishing
        // is checked.
        click(alert, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
