/*
 * Forces the soft keyboard to stay visible on the owning dialog's window once the watched view
 * gains focus; losing focus changes nothing.
 */
package com.syvetia.ussdchecker.ui.dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class AlertKeyboardFocusListener implements View.OnFocusChangeListener {

    private final AlertDialog dialog;

    AlertKeyboardFocusListener(AlertDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
