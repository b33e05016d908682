package com.syvetia.ussdchecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (see README): launches the app as the launcher would, under Robolectric, and
 * prints the dialog the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Starts the activity named by the manifest's launch intent, in UssdCheckerApp.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws ClassNotFoundException {
        Context app = UssdCheckerApp.getContext();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<Activity> type = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(type, launch).setup();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(activity.getClass().getSimpleName() + " shows: "
                + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
    }
}
