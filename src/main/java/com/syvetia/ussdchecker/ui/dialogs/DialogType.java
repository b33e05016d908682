/*
 * Dialog layouts DialogFactory can build; each DialogRequest carries one.
 */
package com.syvetia.ussdchecker.ui.dialogs;

public enum DialogType {
    ALERT,
    EDIT,
    EDIT_WITH_INFO,
    CHOOSE,
    CONFIRM
}
