/*
 * Maps each DialogRequest to the click listener for its confirming button or list items, so
 * DialogFactory never needs to know what a choice does. Both public entry points funnel into one
 * switch and differ only in whether the input view is passed. The two save listeners need that
 * view to read the typed text. Requests with no case get null.
 */
package com.syvetia.ussdchecker.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

public final class DialogListenerFactory {

    public static DialogInterface.OnClickListener createListener(DialogRequest dialogRequest,
                                                 Activity context) {
        return createListenerFor(dialogRequest, context, null);
    }

    private static DialogInterface.OnClickListener finishOnClickListener(Activity context) {
        return new FinishActivityListener(context);
    }

    public static DialogInterface.OnClickListener createListenerWithView(
            DialogRequest dialogRequest, Activity context, View childView) {
        return createListenerFor(dialogRequest, context, childView);
    }

    /**
     * SET_INDICATOR_TITLE and SET_INDICATOR_NEGATIVE read the dialog input from childView on
     * click, so they need the createListenerWithView path, which the edit dialogs use; through
     * createListener, childView is null.
     */
    private static DialogInterface.OnClickListener createListenerFor(DialogRequest dialogRequest,
                                                     Activity context, View childView) {
        DialogInterface.OnClickListener result;

        switch (dialogRequest) {
            // The blocking checks and the update prompt all end the current activity when
            // acknowledged.
            case GSM_CHECK:
            case SIM_CHECK:
            case APP_INSTALLATION_CHECK:
            case AIRPLANE_MODE_CHECK:
            case UPDATE_APPLICATION:
                result = finishOnClickListener(context);
                break;

            case INITIAL_SETTINGS:
                result = new MainActivityOpenListener(context);
                break;

            case INDICATOR_DUPLICATED:
                result = new IndicatorDialogCancelListener(context);
                break;

            case SET_INDICATOR_TITLE:
                result = new IndicatorNameSaveListener(childView, context);
                break;

            case SET_INDICATOR_NEGATIVE:
                result = new IndicatorSaveListener(childView, context);
                break;

            // SET_INDICATOR's OK runs no action of its own, and the dialog just closes.
            case SET_INDICATOR:
                result = new NoOpListener();
                break;

            case USSD_NUMBER_LONGTAP:
                result = new UssdNumberOptionListener(context);
                break;

            case USSD_NUMBER_DELETE_NOTIFICATION:
                result = new UssdSaveListener(context);
                break;

            // ROAMING_ERROR falls here, leaving its OK button with no action beyond closing.
            default:
                result = null;
                break;
        }
        return result;
    }
}
