/*
 * Dialog button handler that only dismisses its dialog; used by the roaming error and input cancel
 * buttons.
 */
package com.syvetia.ussdchecker.ui.ussdnumbersettings;

import android.content.DialogInterface;

/**
 * Dismiss dialog listener
 */
final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
