/*
 * Tests the home-screen widgets under Robolectric's AppWidgetManager shadow. placeWidget plays the
 * launcher and binds a fresh id to a provider declared in the manifest. configure opens the
 * matching setup activity, whose row taps and finish button store widget_indicator links and draw
 * the widget. Broadcasts sent through send() cover update, delete and enable. Drawn widgets are
 * read back as views through getViewFor, and after each step the stored links,
 * UssdCodeList.widgetIds and scheduled alarms are checked.
 */
package com.syvetia.ussdchecker.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.syvetia.ussdchecker.AlarmScheduler;
import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdTestBase;
import com.syvetia.ussdchecker.crash.CrashHandler;
import com.syvetia.ussdchecker.crash.CrashReporter;
import com.syvetia.ussdchecker.database.tables.IndicatorValueTable;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.database.tables.WidgetIndicatorTable;
import com.syvetia.ussdchecker.queue.UssdCodeList;
import com.syvetia.ussdchecker.receiver.ScreenReceiver;
import com.syvetia.ussdchecker.ui.MainActivity;
import com.syvetia.ussdchecker.ui.WidgetSetupActivity;
import com.syvetia.ussdchecker.ui.WidgetSetupActivity1x1;
import com.syvetia.ussdchecker.ui.WidgetSetupActivity3x1;
import com.syvetia.ussdchecker.ui.list.RowAdapter;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class WidgetJobsTest extends UssdTestBase {

    /**
     * Each call to placeWidget takes the next id from 40 up, so no two widgets placed in a run
     * share an id.
     */
    private static int nextWidgetId = 40;

    @Test
    public void setupWithoutIndicatorsSendsTheUserToTheApp() {
        storeCode("*100#", "Balance 5");
        WidgetSetupActivity setup = configure(WidgetSetupActivity1x1.class, placeWidget(UssdWidget1x1.class));
        // With no indicator to pick, the setup result stays cancelled and a dialog asks for the
        // app to be set up first.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setup).getResultCode());

        // Confirming that dialog starts the main activity and closes setup.
        click(dialogTitled(app.getString(R.string.dialog_initial_settings_title)), DialogInterface.BUTTON_POSITIVE);

        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void setup1x1TakesOneIndicatorAndDrawsIt() {
        long ussdId = storeCode("*100#", "Balance 1234567 rub, bonus 30 min");
        int balance = storeIndicator(ussdId, "Balance", 0);
        storeIndicator(ussdId, "Bonus", 1);
        new IndicatorValueTable().insertValue(balance, 1234567.0);
        int widgetId = placeWidget(UssdWidget1x1.class);
        WidgetSetupActivity setup = configure(WidgetSetupActivity1x1.class, widgetId);
        RowAdapter rows = (RowAdapter) setup.getListAdapter();
        // One row per indicator: its title, with the code as text.
        assertEquals(2, rows.getCount());
        assertEquals("Balance", rows.getItem(0).getTitle());
        assertEquals("*100#", rows.getItem(0).getText());

        setup.findViewById(R.id.finish).performClick();
        // Finishing with nothing checked gives the minimum-limit toast. The 1x1 setup takes a
        // single indicator, so the second tap gets its own toast and row 1 stays unchecked.
        assertEquals(app.getString(R.string.widget_indicators_limit_min), ShadowToast.getTextOfLatestToast());
        clickRow(setup, 0);
        clickRow(setup, 1);
        assertEquals(app.getString(R.string.widget_indicators_limit_1), ShadowToast.getTextOfLatestToast());
        assertFalse(rows.getItem(1).isChecked());
        setup.findViewById(R.id.finish).performClick();

        // A finished setup returns RESULT_OK with the widget id, lists the id in
        // UssdCodeList.widgetIds and stores one link row.
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertEquals(widgetId, shadowOf(setup).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(setup.isFinishing());
        assertTrue(UssdCodeList.widgetIds.contains(widgetId));
        assertEquals(1, count("widget_indicator", "widget_id=? and indicator_id=?", "" + widgetId, "" + balance));
        View widget = widgetView(widgetId);
        assertEquals("Balance", text(widget, R.id.widget_header));
        assertEquals("1 234 567", text(widget, R.id.indicator_1_1));
        Spanned value = (Spanned) ((TextView) widget.findViewById(R.id.indicator_1_1)).getText();
        // The drawn value is styled text, and its first AbsoluteSizeSpan must have size 12.
        assertEquals(12, value.getSpans(0, value.length(), AbsoluteSizeSpan.class)[0].getSize());
    }

    @Test
    public void setup3x1TakesThreeIndicatorsAndReplacesTheOldLinks() {
        long ussdId = storeCode("*100#", "A 1 B 2 C 3 D 4");
        int[] ids = {storeIndicator(ussdId, "A", 0), storeIndicator(ussdId, "B", 1),
                storeIndicator(ussdId, "C", 2), storeIndicator(ussdId, "D", 3)};
        int widgetId = placeWidget(UssdWidget3x1.class);
        // The widget is already linked to D, so finishing must replace that link rather than add
        // to it.
        new WidgetIndicatorTable().insertWidgetIndicator(widgetId, ids[3]);
        WidgetSetupActivity setup = configure(WidgetSetupActivity3x1.class, widgetId);

        for (int row = 0; row < 4; row++) {
            clickRow(setup, row);
        }
        // Four taps, but the 3x1 setup refuses the fourth with the three-indicator toast, leaving
        // A, B and C.
        assertEquals(app.getString(R.string.widget_indicators_limit_3), ShadowToast.getTextOfLatestToast());
        setup.findViewById(R.id.finish).performClick();

        assertEquals(3, count("widget_indicator", "widget_id=?", "" + widgetId));
        // Three links remain and none of them to D, so the old link was dropped.
        assertEquals(0, count("widget_indicator", "indicator_id=?", "" + ids[3]));
        View widget = widgetView(widgetId);
        // indicator_3_1 holds C's title and indicator_3_2 its value, which shows the na string
        // since C has no stored value.
        assertEquals("C", text(widget, R.id.indicator_3_1));
        assertEquals(app.getString(R.string.na), text(widget, R.id.indicator_3_2));
    }

    @Test
    public void updateDrawsTheLayoutForTheIndicatorCountAndATapRefreshes() {
        long ussdId = storeCode("*100#", "A 1 B 2");
        int first = storeIndicator(ussdId, "A", 0);
        int second = storeIndicator(ussdId, "B", 1);
        new IndicatorValueTable().insertValue(second, 12345.5);
        int widgetId = placeWidget(UssdWidget2x1.class);
        new WidgetIndicatorTable().insertWidgetIndicator(widgetId, first);
        new WidgetIndicatorTable().insertWidgetIndicator(widgetId, second);

        // An update aimed at the 2x1 provider with this id draws from the stored links.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider(UssdWidget2x1.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));

        View widget = widgetView(widgetId);
        assertEquals("A", text(widget, R.id.indicator_1_1));
        assertEquals("B", text(widget, R.id.indicator_2_1));
        assertEquals("12 345.5", text(widget, R.id.indicator_2_2));
        // Two links give a layout with no third indicator view.
        assertNull(widget.findViewById(R.id.indicator_3_1));
        // Tapping the widget body sends REFRESH_INTENT_ACTION carrying the widget id, read back
        // after idle().
        widget.findViewById(R.id.widget).performClick();
        idle();
        Intent refresh = lastBroadcast();
        assertEquals("REFRESH_INTENT_ACTION", refresh.getAction());
        assertEquals(widgetId, refresh.getIntExtra("widget_id", -1));
    }

    @Test
    public void widgetUpdateRedrawsEachWidgetByItsOwnSize() {
        long ussdId = storeCode("*100#", "A 1");
        int indicator = storeIndicator(ussdId, "A", 0);
        int small = placeWidget(UssdWidget1x1.class);
        int wide = placeWidget(UssdWidget3x1.class);
        new WidgetIndicatorTable().insertWidgetIndicator(small, indicator);
        new WidgetIndicatorTable().insertWidgetIndicator(wide, indicator);
        // Id 999 has a link but no bound widget; the broadcast still completes and redraws the two
        // real ones.
        new WidgetIndicatorTable().insertWidgetIndicator(999, indicator);
        new IndicatorValueTable().insertValue(indicator, 75.0);

        // A bare USSD_WIDGET_UPDATE redraws each linked widget in its own provider's layout. The
        // 1x1 keeps a header with the value in indicator_1_1, and the 3x1 has no header and shows
        // the value in indicator_1_2.
        send(new Intent("USSD_WIDGET_UPDATE"));

        assertEquals("75", text(widgetView(small), R.id.indicator_1_1));
        assertNotNull(widgetView(small).findViewById(R.id.widget_header));
        assertEquals("75", text(widgetView(wide), R.id.indicator_1_2));
        assertNull(widgetView(wide).findViewById(R.id.widget_header));
    }

    @Test
    public void deletingAWidgetDropsItsLinksAndTheAlarmsNoWidgetNeeds() {
        long ussdId = storeCode("*100#", "A 1");
        int widgetId = placeWidget(UssdWidget1x1.class);
        new WidgetIndicatorTable().insertWidgetIndicator(widgetId, storeIndicator(ussdId, "A", 0));
        // load() fills UssdCodeList.widgetIds from the stored links, so the id's removal on delete
        // can be seen.
        UssdCodeList.load();
        // The alarm belongs to the only linked widget's code; once that widget is deleted no
        // widget needs it.
        AlarmScheduler.scheduleRepeating(ussdId, 3600000L);

        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider(UssdWidget1x1.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));

        assertFalse(UssdCodeList.widgetIds.contains(widgetId));
        assertEquals(0, count("widget_indicator", null));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void aSavedWidgetIsListedOnceUntilItIsDeleted() {
        long ussdId = storeCode("*100#", "A 1");
        storeIndicator(ussdId, "A", 0);
        int widgetId = placeWidget(UssdWidget1x1.class);
        WidgetSetupActivity setup = configure(WidgetSetupActivity1x1.class, widgetId);
        clickRow(setup, 0);
        setup.findViewById(R.id.finish).performClick();
        // Saving lists the id exactly once.
        assertEquals(Collections.singletonList(widgetId), UssdCodeList.widgetIds);

        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider(UssdWidget1x1.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));

        assertTrue(UssdCodeList.widgetIds.isEmpty());
    }

    @Test
    public void enablingInstallsTheCrashHandlerRegistersTheScreenAndSchedulesAlarms() {
        long ussdId = storeCode("*100#", "A 1");
        new UssdTable().setInterval(ussdId, 3600000L);
        // A crash report stored beforehand is what the enable step shows as the Unexpected error
        // dialog.
        CrashReporter.report(app, new RuntimeException("boom"));

        // Enabling installs CrashHandler as the default handler, shows the stored report,
        // registers ScreenReceiver at runtime and schedules an alarm for the one code with an
        // interval.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider(UssdWidget1x1.class)));

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertNotNull(dialogTitled("Unexpected error"));
        boolean screenWatched = false;
        for (ShadowApplication.Wrapper registered : shadowOf((Application) app).getRegisteredReceivers()) {
            screenWatched |= registered.broadcastReceiver instanceof ScreenReceiver;
        }
        assertTrue(screenWatched);
        // One alarm, for the only code, which has a one-hour interval.
        assertEquals(1, alarms().size());
    }

    /** The launcher's part: a provider from the manifest, bound to a new widget id. */
    private int placeWidget(Class<? extends AppWidgetProvider> type) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider(type);
        try {
            // The label is loaded from the receiver's manifest entry, and a provider class that
            // isn't declared there fails the test with an AssertionError.
            info.label = app.getPackageManager().getReceiverInfo(info.provider, 0).loadLabel(app.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        shadowOf(manager).addInstalledProvider(info);
        int widgetId = nextWidgetId++;
        // Binding the id to the provider lets the manager hand back a drawn view for it later.
        shadowOf(manager).bindAppWidgetId(widgetId, info.provider);
        return widgetId;
    }

    private ComponentName provider(Class<?> type) {
        return new ComponentName(app, type);
    }

    /**
     * The intent carries ACTION_APPWIDGET_CONFIGURE and the widget id as a launcher sends them,
     * with the setup class set explicitly.
     */
    private WidgetSetupActivity configure(Class<? extends WidgetSetupActivity> type, int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, type).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private View widgetView(int widgetId) {
        // Returns the view the shadow manager holds for this id, so it reflects the latest draw.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private void send(Intent intent) {
        // idle() follows the broadcast so the receivers and the work they post have run before any
        // checks.
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * Returns the whole intent so its extras can be read; it throws when nothing was sent.
     */
    private Intent lastBroadcast() {
        java.util.List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
