/*
 * Cancel-button listener that dismisses its dialog and does nothing more.
 */
package com.syvetia.ussdchecker.ui.dialogs;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
