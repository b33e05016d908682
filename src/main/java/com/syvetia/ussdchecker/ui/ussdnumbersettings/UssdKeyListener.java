package com.syvetia.ussdchecker.ui.ussdnumbersettings;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener of the USSD code input: only the characters a USSD code can hold get through.
 */
final class UssdKeyListener extends NumberKeyListener {

    private static final char[] USSD_CHARS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#'};

    private final UssdNumberSettingsActivity activity;

    UssdKeyListener(UssdNumberSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected char[] getAcceptedChars() {
        return USSD_CHARS;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }
}
