/*
 * Brings up the soft keyboard for a dialog: when the watched view gains focus, the dialog's window
 * is set to keep soft input always visible, and losing focus changes nothing.
 */
package com.syvetia.ussdchecker.ui.ussdnumbersettings;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class SoftInputFocusListener implements View.OnFocusChangeListener {

    private UssdNumberSettingsActivity activity;

    private final AlertDialog dialog;

    SoftInputFocusListener(UssdNumberSettingsActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
