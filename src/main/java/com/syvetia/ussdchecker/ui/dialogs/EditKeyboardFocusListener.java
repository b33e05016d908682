/*
 * Once its view gains focus, sets the owning dialog's window to keep the soft keyboard visible. It
 * behaves exactly like AlertKeyboardFocusListener and is attached for SET_INDICATOR input.
 */
package com.syvetia.ussdchecker.ui.dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class EditKeyboardFocusListener implements View.OnFocusChangeListener {

    private final AlertDialog dialog;

    EditKeyboardFocusListener(AlertDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
