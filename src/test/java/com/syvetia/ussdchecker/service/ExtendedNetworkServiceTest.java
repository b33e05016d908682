/*
 * Plays the phone app against ExtendedNetworkService through its binder interface. Only the phone
 * app's USSD action binds, and binding marks ConnectionManager connected. Then setMmiString,
 * getMmiRunningText and getUserMessage move the current request from SENDING through SENT and
 * WAITING to FINISHED or FAILED, and clearMmiString ends a waiting request as CLEARED. A finished
 * reply becomes the code's stored message, its amounts become indicator values, and refresh and
 * widget-update broadcasts go out.
 */
package com.syvetia.ussdchecker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.internal.telephony.IExtendedNetworkService;
import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdTestBase;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.IndicatorValueTable;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.model.UssdState;
import com.syvetia.ussdchecker.queue.ConnectionManager;
import com.syvetia.ussdchecker.queue.Request;
import com.syvetia.ussdchecker.queue.RequestHolder;
import com.syvetia.ussdchecker.queue.UssdResult;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ExtendedNetworkServiceTest extends UssdTestBase {

    @Test
    public void bindsOnlyForThePhoneAppsAction() {
        ExtendedNetworkService service = Robolectric.buildService(ExtendedNetworkService.class).create().get();

        // An unrelated action gets null and leaves the connection flag unset.
        assertNull(service.onBind(new Intent("some.other.Action")));
        assertFalse(ConnectionManager.getInstance().isConnected());

        assertTrue(service.onBind(new Intent("com.android.ussd.IExtendedNetworkService"))
                instanceof IExtendedNetworkService.Stub);
        assertTrue(ConnectionManager.getInstance().isConnected());
    }

    @Test
    public void replyToARefreshStoresValuesAndEndsFinished() {
        long ussdId = storeCode("*100#", "old");
        int balance = storeIndicator(ussdId, "Balance", 0);
        int debt = storeIndicator(ussdId, "Debt", 1);
        int bonus = storeIndicator(ussdId, "Bonus", 2);
        // After this call Debt's amount is expected to be stored as -30, though the reply reads
        // 30.
        new IndicatorTable().updateTitleAndNegative(null, "debt", debt);
        Request request = sending(ussdId);
        IExtendedNetworkService phoneApp = bindPhoneApp();

        phoneApp.setMmiString("*100#");
        assertEquals(UssdState.USSD_SENT, request.getResponse());
        assertEquals(app.getString(R.string.ussdRunning), phoneApp.getMmiRunningText().toString());
        assertEquals(UssdState.USSD_WAITING, request.getResponse());
        String reply = "Balance 150.50 rub, debt 30 rub";
        // For a reply to the app's own request, getUserMessage returns null; a message with no
        // request pending comes back as given.
        assertNull(phoneApp.getUserMessage(reply));
        idle();

        assertEquals(reply, new UssdTable().getMessage(ussdId));
        // Two amounts meet three indicators: Balance gets 150.5, Debt gets -30, and Bonus gets a
        // NULL row, which getLatestValue reads as 0.0.
        assertEquals(150.5, storedValue(balance), 0);
        assertEquals(-30.0, storedValue(debt), 0);
        assertNull(storedValue(bonus));
        assertEquals(0.0, new IndicatorValueTable().getLatestValue(bonus), 0);
        assertEquals(UssdState.USSD_FINISHED, request.getResponse());
        assertEquals(reply, request.getText());
        List<UssdResult> items = request.getItems();
        // Only the two amounts found become items; the second reads -30 once spaces are removed.
        assertEquals(2, items.size());
        assertEquals("-30", items.get(1).getText().trim().replace(" ", ""));
        List<String> actions = new ArrayList<String>();
        // The reply must send REFRESH_INTENT_ACTION with PROCEED_REFRESH, which moves a widget
        // refresh to its next code, and also USSD_WIDGET_UPDATE.
        for (Intent sent : shadowOf((Application) app).getBroadcastIntents()) {
            actions.add(sent.getAction() + (sent.hasExtra("PROCEED_REFRESH") ? "+proceed" : ""));
        }
        assertTrue(actions.contains("REFRESH_INTENT_ACTION+proceed"));
        assertTrue(actions.contains("USSD_WIDGET_UPDATE"));
    }

    @Test
    public void replyWithoutAmountFails() {
        Request request = sending(storeCode("*100#", "old"));

        // A reply with no amount in it ends the request as FAILED.
        replyAsPhoneApp("*100#", "Service unavailable");

        assertEquals(UssdState.USSD_FAILED, request.getResponse());
    }

    @Test
    public void messageOutsideARequestComesBackAndClearEndsAWaitingOne() {
        IExtendedNetworkService phoneApp = bindPhoneApp();
        assertEquals("Hello 5", phoneApp.getUserMessage("Hello 5").toString());

        Request request = sending(1L);
        phoneApp.setMmiString("*100#");
        phoneApp.getMmiRunningText();
        phoneApp.clearMmiString();

        assertEquals(UssdState.USSD_CLEARED, request.getResponse());
    }

    /**
     * Publishes a request already in USSD_SENDING, as dial does, so the service has a current
     * request to move forward.
     */
    private static Request sending(long ussdId) {
        Request request = new Request();
        request.setId(ussdId);
        request.setResponse(UssdState.USSD_SENDING);
        RequestHolder.setCurrent(request);
        return request;
    }
}
