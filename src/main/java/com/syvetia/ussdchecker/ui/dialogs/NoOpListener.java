/*
 * Click listener that does nothing, so the dialog simply closes after the click.
 */
package com.syvetia.ussdchecker.ui.dialogs;

import android.content.DialogInterface;

final class NoOpListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
