/*
 * Base for the Robolectric tests. Before each test it resets the app's static state by reflection,
 * closing any open database, and gives the shadow TelephonyManager a SIM serial and network
 * operator. Helpers store rows through the app's own table classes and stand in for the phone app
 * by binding ExtendedNetworkService and calling it as a USSD session does. They also find and
 * click dialogs and list rows and read scheduled alarms. Each helper that triggers main-looper
 * work runs idle, so that work is done before the caller asserts.
 */
package com.syvetia.ussdchecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.IExtendedNetworkService;
import com.syvetia.ussdchecker.crash.CrashHandler;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.SimTable;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.queue.ConnectionManager;
import com.syvetia.ussdchecker.queue.RequestHolder;
import com.syvetia.ussdchecker.queue.RequestQueue;
import com.syvetia.ussdchecker.queue.UssdCodeList;
import com.syvetia.ussdchecker.receiver.CallAndSmsReciever;
import com.syvetia.ussdchecker.receiver.RefreshReciever;
import com.syvetia.ussdchecker.receiver.ScreenReceiver;
import com.syvetia.ussdchecker.service.ExtendedNetworkService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/**
 * Resets the app's process-wide state before each test and plays the phone and the phone app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UssdTestBase {

    /**
     * Serial given to the shadow SIM; storeCode files every code under the SIM row with this
     * serial.
     */
    protected static final String SSN = "8970100000000000001";

    protected Context app;
    protected ShadowTelephonyManager phone;

    @Before
    public void resetState() throws Exception {
        // Closes any database left open by an earlier test before the static field is set to null,
        // so each test starts with no open connection.
        Field database = UssdCheckerApp.class.getDeclaredField("database");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((android.database.sqlite.SQLiteDatabase) database.get(null)).close();
        }
        database.set(null, null);
        setStatic(UssdCheckerApp.class, "screenReceiver", null);
        // Each reset puts a static field back to a fresh value, so alarms, refresh progress,
        // binding and call state from one test do not reach the next.
        setStatic(AlarmScheduler.class, "scheduledIntents", new HashMap());
        setStatic(AlarmScheduler.class, "alarmManager", null);
        setStatic(RefreshReciever.class, "numbers", null);
        setStatic(RefreshReciever.class, "index", 0);
        setStatic(ConnectionManager.class, "instance", null);
        setStatic(CallAndSmsReciever.class, "callState", 0);
        RequestHolder.setCurrent(null);
        // Each pass removes the current first id, until size reports zero.
        while (RequestQueue.size() > 0) {
            RequestQueue.removeId(RequestQueue.getFirstId());
        }
        UssdCodeList.widgetIds = null;
        ScreenReceiver.screenOff = false;
        // When the default handler is a CrashHandler, the handler stored in its defaultHandler
        // field is made the default again, so no CrashHandler from an earlier test stays
        // installed.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler instanceof CrashHandler) {
            Field previous = CrashHandler.class.getDeclaredField("defaultHandler");
            previous.setAccessible(true);
            Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) previous.get(handler));
        }

        app = UssdCheckerApp.getContext();
        phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // These match the operator values storeCode uses when it inserts the SIM row.
        phone.setSimSerialNumber(SSN);
        phone.setNetworkOperator("25001");
        phone.setNetworkOperatorName("Operator");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Stores this SIM and a code for it with the given reply; returns the code's id. */
    protected long storeCode(String number, String message) {
        SimTable sims = new SimTable();
        // getIdBySsn gives -1 when no row has this serial. Only then is a SIM inserted, so
        // repeated calls share one SIM row.
        int simId = sims.getIdBySsn(SSN);
        if (simId == -1) {
            simId = (int) sims.insertSim(SSN, "25001", "Operator");
        }
        return new UssdTable().insertUssd(simId, number, message);
    }

    protected int storeIndicator(long ussdId, String title, int position) {
        return (int) new IndicatorTable().insertIndicator(ussdId, title, 0, position);
    }

    /** Binds the reply service as the phone app does. */
    protected IExtendedNetworkService bindPhoneApp() {
        Intent bind = new Intent("com.android.ussd.IExtendedNetworkService");
        // onBind is called directly with the phone app's action. Any other action gets null, as
        // ExtendedNetworkServiceTest checks.
        return (IExtendedNetworkService) Robolectric.buildService(ExtendedNetworkService.class, bind)
                .create().get().onBind(bind);
    }

    /** The phone app's calls for one USSD session that ends with this reply. */
    protected CharSequence replyAsPhoneApp(String code, String reply) {
        // Sets the code, asks for the running text, then delivers the reply. idle lets work posted
        // while the reply was handled finish before the returned text is used.
        IExtendedNetworkService service = bindPhoneApp();
        service.setMmiString(code);
        service.getMmiRunningText();
        CharSequence shown = service.getUserMessage(reply);
        idle();
        return shown;
    }

    protected long count(String table, String where, String... args) {
        return android.database.DatabaseUtils.queryNumEntries(UssdCheckerApp.getDatabase(), table, where, args);
    }

    /** The shown dialog with this title; the newest one when several have it. */
    protected static AlertDialog dialogTitled(CharSequence title) {
        // found is overwritten on each match, so the last matching dialog in the shown list wins;
        // the result is null when none match.
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.toString().equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    protected static void clickRow(ListActivity activity, int position) {
        // Passes no view and uses position as both the position and the row id.
        activity.getListView().performItemClick(null, position, position);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    protected Intent alarmIntent(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** The newest stored value of an indicator, or null for none or a NULL value. */
    protected Double storedValue(int indicatorId) {
        // Ordering by _id descending puts the most recently inserted row for the indicator first.
        Cursor cursor = UssdCheckerApp.getDatabase().rawQuery(
                "select value from indicator_value where indicator_id=? order by _id desc", new String[] {"" + indicatorId});
        try {
            // A missing row and a NULL value both give null; finally closes the cursor even if
            // reading throws.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : null;
        } finally {
            cursor.close();
        }
    }
}
