/*
 * Catalogue of every dialog the app can raise. Each entry bundles title, message and icon resource
 * ids with the DialogType that tells DialogFactory how to build it. A message id of 0 marks
 * entries whose dialog type never reads a message, because edit and choose dialogs show a title,
 * icon and input or list instead. Entries are also switched on directly in DialogListenerFactory
 * and fillInputDialog, so adding one means checking both.
 */
package com.syvetia.ussdchecker.ui.dialogs;

import com.syvetia.ussdchecker.R;

public enum DialogRequest {
    /**
     * Icons come from the platform's android.R resources, not the app's own.
     */
    GSM_CHECK(R.string.dialog_gsm_check_title, R.string.dialog_gsm_check_message, android.R.drawable.ic_dialog_alert, DialogType.ALERT),
    SIM_CHECK(R.string.dialog_sim_check_title, R.string.dialog_sim_check_message, android.R.drawable.ic_dialog_alert, DialogType.ALERT),
    APP_INSTALLATION_CHECK(R.string.dialog_app_installation_check_title, R.string.dialog_app_installation_check_message, android.R.drawable.ic_dialog_alert, DialogType.ALERT),
    AIRPLANE_MODE_CHECK(R.string.dialog_airplane_mode_check_title, R.string.dialog_airplane_mode_check_message, android.R.drawable.ic_dialog_alert, DialogType.ALERT),
    INITIAL_SETTINGS(R.string.dialog_initial_settings_title, R.string.dialog_initial_settings_message, android.R.drawable.ic_dialog_alert, DialogType.ALERT),
    SET_INDICATOR(R.string.dialog_set_indicator_title, 0, android.R.drawable.ic_menu_edit, DialogType.EDIT),
    INDICATOR_DUPLICATED(R.string.dialog_duplicated_indicator_title, R.string.dialog_duplicated_indicator_message, android.R.drawable.ic_dialog_alert, DialogType.ALERT),
    SET_INDICATOR_TITLE(R.string.dialog_set_indicator_name_title, 0, android.R.drawable.ic_menu_edit, DialogType.EDIT),
    SET_INDICATOR_NEGATIVE(R.string.dialog_set_indicator_negative_title, 0, android.R.drawable.ic_menu_edit, DialogType.EDIT_WITH_INFO),
    USSD_NUMBER_LONGTAP(R.string.dialog_set_ussd_number_long_title, 0, android.R.drawable.ic_menu_edit, DialogType.CHOOSE),
    USSD_NUMBER_DELETE_NOTIFICATION(R.string.dialog_ussd_delete_notification_title, R.string.dialog_ussd_delete_notification_message, android.R.drawable.ic_dialog_alert, DialogType.CONFIRM),
    UPDATE_APPLICATION(R.string.dialog_update_application_title, R.string.dialog_update_application_message, android.R.drawable.ic_dialog_alert, DialogType.ALERT),
    ROAMING_ERROR(R.string.dialog_roaming_error_title, R.string.dialog_roaming_error_message, android.R.drawable.ic_dialog_alert, DialogType.ALERT);

    private final int messageRes;
    private final int iconRes;
    private final DialogType type;
    private final int titleRes;

    /**
     * Arguments follow the constructor order title, message, icon, type, which differs from the
     * field declaration order.
     */
    DialogRequest(int titleRes, int messageRes, int iconRes, DialogType type) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.iconRes = iconRes;
        this.type = type;
    }

    /**
     * Returns a string resource id, not text; it is 0 for entries without a message.
     */
    public final int getMessage() {
        return messageRes;
    }

    public final int getTitle() {
        return titleRes;
    }

    public final int getIcon() {
        return iconRes;
    }

    public final DialogType getType() {
        return type;
    }
}
