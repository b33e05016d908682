package com.syvetia.ussdchecker.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;

import com.android.internal.telephony.IExtendedNetworkService;
import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.IndicatorValueTable;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.model.UssdState;
import com.syvetia.ussdchecker.queue.RequestHolder;
import com.syvetia.ussdchecker.queue.UssdResult;
import com.syvetia.ussdchecker.receiver.RefreshReciever;
import com.syvetia.ussdchecker.util.ResponseParser;
import com.syvetia.ussdchecker.widget.UssdWidget;

import java.util.ArrayList;
import java.util.List;

final class ExtendedNetworkStub extends IExtendedNetworkService.Stub {

    @Override
    public final void clearMmiString() {
        if (RequestHolder.getCurrent() != null && RequestHolder.getCurrent().getTitle() == UssdState.USSD_WAITING)
            RequestHolder.getCurrent().setState(UssdState.USSD_CLEARED);
    }

    @Override
    public final CharSequence getMmiRunningText() {
        if (RequestHolder.getCurrent() != null && RequestHolder.getCurrent().getTitle() == UssdState.USSD_SENT)
            RequestHolder.getCurrent().setState(UssdState.USSD_WAITING);

        return UssdCheckerApp.getAppResources().getText(R.string.ussdRunning);
    }

    @Override
    public final CharSequence getUserMessage(CharSequence text) {

        if (RequestHolder.getCurrent() != null && RequestHolder.getCurrent().getTitle() == UssdState.USSD_WAITING) {
            RequestHolder.getCurrent().setText(text.toString());
            List<String[]> amounts = ResponseParser.splitAmounts(text.toString());
            List<UssdResult> choices = new ArrayList<UssdResult>();

            if (amounts.size() > 0) {
                for (int i = 0; i < amounts.size(); i++) {
                    choices.add(new UssdResult(i, amounts.get(i)[0]));
                }
            }

            if (RequestHolder.getCurrent().getText() != null) {
                (new UssdTable()).setMessage(RequestHolder.getCurrent().getText(), text.toString());
                Cursor cursor = (new IndicatorTable()).getCursorByUssd(RequestHolder.getCurrent().getText());

                List<UssdResult> results = new ArrayList<UssdResult>();
                while (cursor.moveToNext()) {
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    int pos = cursor.getInt(cursor.getColumnIndexOrThrow("position"));

                    String negative = cursor.getString(cursor.getColumnIndexOrThrow("negative"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));

                    UssdResult result = new UssdResult(pos, null);
                    result.setStatus(status);
                    result.setSubtitle(negative);
                    result.setTitle(title);

                    results.add(result);
                }
                cursor.close();
                RequestHolder.getCurrent().setChoices(results);
            }

            if (RequestHolder.getCurrent().getCode() != null) {
                IndicatorValueTable valueTable = new IndicatorValueTable();
                for (UssdResult result : RequestHolder.getCurrent().getCode()) {
                    if (amounts.size() > result.getCode()) {
                        Double filteredValue = Double.valueOf(amounts.get(result.getCode())[0]);

                        if (result.getSubtitle() != null) {
                            int isNegative = amounts.get(result.getCode())[1].indexOf(result.getSubtitle());

                            if (isNegative != -1) {
                                filteredValue = -filteredValue;
                                choices.get(result.getCode()).setText("-" + amounts.get(result.getCode())[0]);
                            }
                        }

                        valueTable.insertValue(result.getStatus(), filteredValue);
                        choices.get(result.getCode()).setStatus(result.getStatus());
                        choices.get(result.getCode()).setTitle(result.getTitle());
                    } else
                        valueTable.insertValue(result.getStatus(), null);
                }
            }

            if (choices.size() > 0) {
                RequestHolder.getCurrent().setChoices(choices);

                Intent updateIndicators = new Intent(UssdWidget.updateAction);
                PendingIntent pendingUpdateIndicators = PendingIntent.getBroadcast(UssdCheckerApp.getContext(),
                        0, updateIndicators, 0);

                Intent nextUssdIntent = new Intent(RefreshReciever.refreshAction);
                nextUssdIntent.putExtra(RefreshReciever.proceedKey, true);
                PendingIntent pendingNextUssd = PendingIntent.getBroadcast(UssdCheckerApp.getContext(), 0, nextUssdIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                RequestHolder.getCurrent().setState(UssdState.USSD_FINISHED);
                try {
                    pendingNextUssd.send();
                    pendingUpdateIndicators.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

            } else {
                RequestHolder.getCurrent().setState(UssdState.USSD_FAILED);
                RequestHolder.getCurrent().setChoices(choices);
            }
            return null;
        }

        return text;
    }

    @Override
    public final void setMmiString(String text) {
        if (RequestHolder.getCurrent() != null && RequestHolder.getCurrent().getTitle() == UssdState.USSD_SENDING)
            RequestHolder.getCurrent().setState(UssdState.USSD_SENT);
    }

}
