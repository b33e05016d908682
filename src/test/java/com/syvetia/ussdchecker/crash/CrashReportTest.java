/*
 * Tests the crash report path. CrashHandler writes the exception to error_report.err in the files
 * directory and passes it on to the handler that was default before it. The next
 * SimSettingsActivity then offers the report in an Unexpected error dialog. Sending opens a
 * chooser around an ACTION_SEND intent whose text holds the report; discarding starts nothing;
 * both delete the file.
 */
package com.syvetia.ussdchecker.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.syvetia.ussdchecker.UssdTestBase;
import com.syvetia.ussdchecker.ui.SimSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class CrashReportTest extends UssdTestBase {

    @Test
    public void crashIsWrittenHandedOnAndOfferedForSending() throws Exception {
        Throwable[] handedOn = new Throwable[1];
        // Set before CrashHandler is built, so this lambda is the earlier handler the crash must
        // reach; the one-slot array lets the lambda record it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn[0] = error);
        IllegalStateException crash = new IllegalStateException("boom in refresh");

        new CrashHandler(app).uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn[0]);
        // The file is read as UTF-8 and must contain the exception's class and message in the form
        // Throwable.toString gives.
        String report = new String(Files.readAllBytes(reportFile().toPath()), "UTF-8");
        assertTrue(report.contains("java.lang.IllegalStateException: boom in refresh"));

        storeCode("*100#", "Balance 5");
        SimSettingsActivity screen = Robolectric.buildActivity(SimSettingsActivity.class).setup().get();
        click(dialogTitled("Unexpected error"), DialogInterface.BUTTON_POSITIVE);

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom in refresh"));
        assertFalse(reportFile().exists());
    }

    @Test
    public void discardDeletesTheReport() {
        // Writes the report directly, without any uncaught exception or handler.
        CrashReporter.report(app, new RuntimeException("boom"));
        storeCode("*100#", "Balance 5");

        SimSettingsActivity screen = Robolectric.buildActivity(SimSettingsActivity.class).setup().get();
        AlertDialog offer = dialogTitled("Unexpected error");
        click(offer, DialogInterface.BUTTON_NEGATIVE);

        assertFalse(reportFile().exists());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private File reportFile() {
        return new File(app.getFilesDir(), "error_report.err");
    }
}
