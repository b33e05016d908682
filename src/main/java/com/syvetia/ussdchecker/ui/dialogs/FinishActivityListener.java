/*
 * Finishes the activity that raised the dialog when its button is pressed; used for the check and
 * update alerts.
 */
package com.syvetia.ussdchecker.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
    private final Activity context;

    FinishActivityListener(Activity context) {
        super();
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        context.finish();
    }
}
