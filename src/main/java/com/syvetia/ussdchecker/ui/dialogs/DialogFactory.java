/*
 * Builds Android AlertDialogs from a DialogRequest, choosing the layout by its DialogType and
 * taking the title, message and icon resource ids from the request. Button and item actions come
 * from DialogListenerFactory, so these builders only shape the UI while the listener does the
 * work. Edit-style dialogs inflate an input layout and pass that same view to the listener, so it
 * can read the typed text on click; fillInputDialog then pre-fills the field. A static selected
 * index, set by the caller beforehand, picks which list row seeds the SET_INDICATOR dialog.
 */
package com.syvetia.ussdchecker.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.ui.list.RowAdapter;
import com.syvetia.ussdchecker.ui.list.RowItem;
import com.syvetia.ussdchecker.ui.ussdnumbersettings.UssdNumberSettingsActivity;

public final class DialogFactory {

    // List row whose title pre-fills the SET_INDICATOR dialog
    private static int selectedIndex;

    /**
     * Returns a dialog for the caller to show, except for ALERT, which is shown at once and yields
     * null; any type without a case also yields null. initialValue is used only by the two edit
     * variants.
     */
    public static Dialog createDialog(DialogRequest dialogRequest, Activity context, String initialValue) {
        Dialog result;

        switch (dialogRequest.getType()) {
            case ALERT:
                showAlert(dialogRequest, context);
                result = null;
                break;
            case EDIT:
                result = createEditDialog(dialogRequest, context, initialValue);
                break;
            case EDIT_WITH_INFO:
                result = createEditWithInfoDialog(dialogRequest, context, initialValue);
                break;
            case CHOOSE:
                result = createChooseDialog(dialogRequest, context);
                break;
            case CONFIRM:
                result = createConfirmDialog(dialogRequest, context);
                break;
            default:
                result = null;
                break;
        }

        return result;
    }

    /**
     * Builds and shows in one step with no initial value, so edit fields start empty unless
     * fillInputDialog takes the text from elsewhere, as SET_INDICATOR does from the selected row.
     */
    public static void showDialog(DialogRequest dialogRequest, Activity context) {
        switch (dialogRequest.getType()) {
            case ALERT:
                showAlert(dialogRequest, context);
                break;
            case EDIT:
                createEditDialog(dialogRequest, context, null).show();
                break;
            case CHOOSE:
                createChooseDialog(dialogRequest, context).show();
                break;
            case CONFIRM:
                createConfirmDialog(dialogRequest, context).show();
        }
    }

    /**
     * Item order matters: the USSD_NUMBER_LONGTAP listener treats position 0 as opening the
     * number's settings and any other position as asking to confirm deletion.
     */
    private static Dialog createChooseDialog(DialogRequest dialogRequest, Activity context) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final String editMessage = UssdCheckerApp.getAppResources().getString(R.string.edit);
        final String deleteMessage = UssdCheckerApp.getAppResources().getString(R.string.delete);

        dialogBuilder.setTitle(dialogRequest.getTitle());
        dialogBuilder.setItems(new CharSequence[]{editMessage, deleteMessage},
                DialogListenerFactory.createListener(dialogRequest, context));

        return dialogBuilder.create();
    }

    /**
     * Cancel gets a null listener, so that button only closes the dialog; OK runs the request's
     * listener.
     */
    private static Dialog createConfirmDialog(DialogRequest dialogRequest, Activity context) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setTitle(dialogRequest.getTitle());
        dialogBuilder.setMessage(dialogRequest.getMessage());
        dialogBuilder.setPositiveButton(R.string.ok, DialogListenerFactory.createListener(dialogRequest, context));
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setIcon(dialogRequest.getIcon());

        return dialogBuilder.create();
    }

    /**
     * The AlertDialog is created first and configured directly, because fillInputDialog needs the
     * dialog instance to attach a focus listener that reaches its window. The same childView goes
     * to both the dialog and the OK listener, which reads R.id.dialog_input from it on click.
     */
    private static Dialog createEditDialog(DialogRequest dialogRequest, Activity context, String initialValue) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final View childView = context.getLayoutInflater().inflate(R.layout.input_text_dialog, null, true);
        final AlertDialog dialog = dialogBuilder.create();

        dialog.setView(childView);
        dialog.setButton(UssdCheckerApp.getAppResources().getString(R.string.ok), DialogListenerFactory.createListenerWithView(dialogRequest, context, childView));
        dialog.setButton2(UssdCheckerApp.getAppResources().getString(R.string.cancel), new DismissListener());
        dialog.setTitle(dialogRequest.getTitle());
        dialog.setIcon(dialogRequest.getIcon());
        fillInputDialog(dialogRequest, dialog, childView, initialValue, context);

        return dialog;
    }

    /**
     * Convenience for callers with no value to pre-fill.
     */
    public static Dialog createDefaultDialog(DialogRequest dialogRequest, Activity context) {
        return createDialog(dialogRequest, context, null);
    }

    /**
     * Shown straight through the builder, so no dialog reference reaches the caller; a request
     * whose listener is null, such as ROAMING_ERROR, gets an OK button that only closes the
     * dialog.
     */
    private static void showAlert(DialogRequest dialogRequest, Activity context) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setTitle(dialogRequest.getTitle());
        dialogBuilder.setMessage(dialogRequest.getMessage());
        dialogBuilder.setPositiveButton(R.string.ok, DialogListenerFactory.createListener(dialogRequest, context));
        dialogBuilder.setIcon(dialogRequest.getIcon());
        dialogBuilder.show();
    }

    /**
     * Must be called with the tapped row position before a SET_INDICATOR dialog is built, since
     * fillInputDialog reads that row.
     */
    public static void setSelectedIndex(int selectedIndex) {
        DialogFactory.selectedIndex = selectedIndex;
    }

    /**
     * Fills R.id.dialog_input, which both input layouts must contain, choosing the starting text
     * by request.
     */
    private static void fillInputDialog(DialogRequest dialogRequest, AlertDialog dialog, View childView, String initialValue, Activity context) {
        EditText editText;

        if (dialogRequest == DialogRequest.SET_INDICATOR) {
            editText = ((EditText) (childView.findViewById(R.id.dialog_input)));
            // Precondition: for SET_INDICATOR the context is a UssdNumberSettingsActivity whose
            // adapter is a RowAdapter; otherwise this cast throws ClassCastException.
            UssdNumberSettingsActivity activity = (UssdNumberSettingsActivity) context;
            RowItem clickedItem = ((RowAdapter) activity.getListAdapter()).getItem(selectedIndex);

            // A row still showing the tap_to_setup placeholder opens with an empty field, so the
            // placeholder is not offered as an editable value. For example, a row titled "Balance"
            // opens with "Balance".
            if (clickedItem.getTitle().equals(context.getString(R.string.tap_to_setup))) {
                editText.setText("");
            } else {
                editText.setText(clickedItem.getTitle());
            }

            editText.setOnFocusChangeListener(new EditKeyboardFocusListener(dialog));
        } else if (dialogRequest == DialogRequest.SET_INDICATOR_NEGATIVE) {
            editText = ((EditText) (childView.findViewById(R.id.dialog_input)));

            // The disabled label is what IndicatorSaveListener writes into the row when the
            // negative indicator is cleared, so it maps back to an empty field here; null also
            // gives an empty field.
            if (initialValue != null && !initialValue.equals(UssdCheckerApp.getAppResources().getString(R.string.disabled))) {
                editText.setText(initialValue);
            } else {
                editText.setText("");
            }

            ((TextView) (childView.findViewById(R.id.dialog_input_info)))
                    .setText(UssdCheckerApp.getAppResources().getString(R.string.negative_indicator_information));
        } else {
            editText = ((EditText) (childView.findViewById(R.id.dialog_input)));

            if (initialValue != null) {
                editText.setText(initialValue);
            } else {
                editText.setText("");
            }

            // Keeps the keyboard up once the field gains focus; the SET_INDICATOR_NEGATIVE branch
            // attaches no focus listener.
            editText.setOnFocusChangeListener(new AlertKeyboardFocusListener(dialog));
        }
    }

    /**
     * Same construction as createEditDialog, but the layout also holds R.id.dialog_input_info,
     * which fillInputDialog fills with an explanatory string. Cancel uses CloseDialogListener,
     * which behaves like DismissListener.
     */
    private static Dialog createEditWithInfoDialog(DialogRequest dialogRequest, Activity context, String initialValue) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final View childView = context.getLayoutInflater().inflate(R.layout.input_text_with_info_dialog, null, true);
        final AlertDialog dialog = dialogBuilder.create();

        dialog.setView(childView);
        dialog.setButton(UssdCheckerApp.getAppResources().getString(R.string.ok), DialogListenerFactory.createListenerWithView(dialogRequest, context, childView));
        dialog.setButton2(UssdCheckerApp.getAppResources().getString(R.string.cancel), new CloseDialogListener());
        dialog.setTitle(dialogRequest.getTitle());
        dialog.setIcon(dialogRequest.getIcon());

        fillInputDialog(dialogRequest, dialog, childView, initialValue, context);
        return dialog;
    }
}
