/*
 * Receives the system's USSD progress callbacks and moves the request held by RequestHolder
 * through its states. setMmiString moves SENDING to SENT, getMmiRunningText moves SENT to WAITING,
 * and clearMmiString moves WAITING to CLEARED. getUserMessage settles a WAITING request as
 * FINISHED or FAILED. When it settles a request, getUserMessage parses the reply into amounts,
 * stores the message and one value per linked indicator, and sends broadcasts to dial the next
 * number and refresh the widgets. Each method does nothing when there is no current request or the
 * state does not match.
 */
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
        // Only a request that is still waiting for its reply is marked cleared.
        if (RequestHolder.getCurrent() != null && RequestHolder.getCurrent().getResponse() == UssdState.USSD_WAITING)
            RequestHolder.getCurrent().setResponse(UssdState.USSD_CLEARED);
    }

    @Override
    public final CharSequence getMmiRunningText() {
        // The state change happens only from SENT, but the running text is returned on every call.
        if (RequestHolder.getCurrent() != null && RequestHolder.getCurrent().getResponse() == UssdState.USSD_SENT)
            RequestHolder.getCurrent().setResponse(UssdState.USSD_WAITING);

        return UssdCheckerApp.getAppResources().getText(R.string.ussdRunning);
    }

    @Override
    public final CharSequence getUserMessage(CharSequence text) {

        // A reply only counts while the request is waiting. Otherwise the text is passed back
        // unchanged, and a handled reply returns null instead.
        if (RequestHolder.getCurrent() != null && RequestHolder.getCurrent().getResponse() == UssdState.USSD_WAITING) {
            RequestHolder.getCurrent().setText(text.toString());
            // Each element holds the numeric text at [0] and the surrounding text at [1], which is
            // searched for a negative marker. Each choice is numbered by its position in this
            // list.
            List<String[]> amounts = ResponseParser.splitAmounts(text.toString());
            List<UssdResult> choices = new ArrayList<UssdResult>();

            if (amounts.size() > 0) {
                for (int i = 0; i < amounts.size(); i++) {
                    choices.add(new UssdResult(i, amounts.get(i)[0]));
                }
            }

            // With a stored id, the raw message is saved and the request's items are replaced by
            // one entry per indicator of this USSD. An entry's position says which parsed amount
            // it reads.
            if (RequestHolder.getCurrent().getId() != null) {
                new UssdTable().setMessage(RequestHolder.getCurrent().getId(), text.toString());
                Cursor cursor = new IndicatorTable().getCursorByUssd(RequestHolder.getCurrent().getId());

                List<UssdResult> results = new ArrayList<UssdResult>();
                while (cursor.moveToNext()) {
                    int indicatorId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    int position = cursor.getInt(cursor.getColumnIndexOrThrow("position"));

                    String negative = cursor.getString(cursor.getColumnIndexOrThrow("negative"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));

                    // Text stays null here, because the value is recorded through the choices list
                    // below.
                    UssdResult result = new UssdResult(position, null);
                    result.setIndicatorId(indicatorId);
                    result.setNegative(negative);
                    result.setTitle(title);

                    results.add(result);
                }
                cursor.close();
                RequestHolder.getCurrent().setItems(results);
            }

            // Without an id, whatever items the request already held are used here.
            if (RequestHolder.getCurrent().getItems() != null) {
                IndicatorValueTable valueTable = new IndicatorValueTable();
                for (UssdResult result : (List<UssdResult>) RequestHolder.getCurrent().getItems()) {
                    // An indicator whose position lies past the parsed amounts gets a null value.
                    // With 2 amounts, position 3 stores null.
                    if (amounts.size() > result.getPosition()) {
                        Double filteredValue = Double.valueOf(amounts.get(result.getPosition())[0]);

                        if (result.getNegative() != null) {
                            // When the indicator's marker occurs in the amount's text, the value
                            // is negated. Amount "12.5" with its marker found stores -12.5 and
                            // shows "-12.5".
                            int negativeIndex = amounts.get(result.getPosition())[1].indexOf(result.getNegative());

                            if (negativeIndex != -1) {
                                filteredValue = -filteredValue;
                                choices.get(result.getPosition()).setText("-" + amounts.get(result.getPosition())[0]);
                            }
                        }

                        valueTable.insertValue(result.getIndicatorId(), filteredValue);
                        // The choice at the same position carries the indicator's id and title, so
                        // the displayed list shows which amount feeds which indicator.
                        choices.get(result.getPosition()).setIndicatorId(result.getIndicatorId());
                        choices.get(result.getPosition()).setTitle(result.getTitle());
                    } else
                        valueTable.insertValue(result.getIndicatorId(), null);
                }
            }

            // Success means at least one amount was parsed. The items then become the full choices
            // list, including amounts that no indicator reads.
            if (choices.size() > 0) {
                RequestHolder.getCurrent().setItems(choices);

                Intent updateIndicators = new Intent(UssdWidget.updateAction);
                PendingIntent pendingUpdateIndicators = PendingIntent.getBroadcast(UssdCheckerApp.getContext(),
                        0, updateIndicators, 0);

                Intent nextUssdIntent = new Intent(RefreshReciever.refreshAction);
                nextUssdIntent.putExtra(RefreshReciever.proceedKey, true);
                // FLAG_UPDATE_CURRENT writes the proceed extra into any existing matching
                // PendingIntent.
                PendingIntent pendingNextUssd = PendingIntent.getBroadcast(UssdCheckerApp.getContext(), 0, nextUssdIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // The request is marked finished before the next-number broadcast is sent.
                RequestHolder.getCurrent().setResponse(UssdState.USSD_FINISHED);
                try {
                    pendingNextUssd.send();
                    pendingUpdateIndicators.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

            } else {
                // No amounts were found, so the request fails with an empty item list.
                RequestHolder.getCurrent().setResponse(UssdState.USSD_FAILED);
                RequestHolder.getCurrent().setItems(choices);
            }
            return null;
        }

        return text;
    }

    @Override
    public final void setMmiString(String text) {
        // Only a request in the sending state advances to sent.
        if (RequestHolder.getCurrent() != null && RequestHolder.getCurrent().getResponse() == UssdState.USSD_SENDING)
            RequestHolder.getCurrent().setResponse(UssdState.USSD_SENT);
    }

}
