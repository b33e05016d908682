/*
 * Leads from the INITIAL_SETTINGS alert to MainActivity: it starts MainActivity, then finishes the
 * current activity so it is dropped from the back stack.
 */
package com.syvetia.ussdchecker.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.syvetia.ussdchecker.ui.MainActivity;

final class MainActivityOpenListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    MainActivityOpenListener(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent mainActivityIntent = new Intent(activity, MainActivity.class);
        activity.startActivity(mainActivityIntent);
        activity.finish();
    }
}
