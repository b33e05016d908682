/*
 * Lifecycle callbacks shared by the widget providers. An update draws each widget id through the
 * subclass's updateWidget. A delete drops the ids from UssdCodeList along with their indicator
 * links. Enabling installs crash handling, registers the screen receiver and schedules alarms. The
 * custom update broadcast redraws every stored widget id of this subclass's size, and each
 * subclass supplies its own drawing and its width in cells.
 */
package com.syvetia.ussdchecker.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

import com.syvetia.ussdchecker.AlarmScheduler;
import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.crash.CrashHandler;
import com.syvetia.ussdchecker.crash.CrashReporter;
import com.syvetia.ussdchecker.database.tables.WidgetIndicatorTable;
import com.syvetia.ussdchecker.queue.UssdCodeList;

import java.util.List;

/**
 * Base for the three widget sizes. Each subclass reports its width in cells and draws its own
 * views.
 */
public abstract class UssdWidget extends AppWidgetProvider {

    /**
     * Other screens broadcast this action to request a redraw, and onReceive matches it by string
     * equality.
     */
    public static String updateAction = "USSD_WIDGET_UPDATE";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            updateWidget(context, widgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // widgetId is boxed as an Integer, so on a List the remove call drops the matching value
        // rather than the element at that index.
        for(Integer widgetId: appWidgetIds) {
            // The stored list is reloaded before each removal.
            UssdCodeList.load();
            UssdCodeList.widgetIds.remove(widgetId);
            new WidgetIndicatorTable().deleteByWidgetId(widgetId);
        }
        // Runs once, after the links of every deleted widget are gone.
        AlarmScheduler.cancelRemoved();
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The handler is installed only if the current default is not already a CrashHandler, so a
        // repeated enable neither wraps it again nor shows the pending report again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(UssdCheckerApp.getContext()));
            CrashReporter.getInstance().showPendingReport(UssdCheckerApp.getContext());
        }
        UssdCheckerApp.registerScreenReceiver();
        AlarmScheduler.scheduleAll();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The base class still dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and onEnabled.
        super.onReceive(context, intent);
        if (updateAction.equals(intent.getAction())) {
            // Reloading refreshes widgetIds before they are walked.
            UssdCodeList.load();
            for (Integer widgetId : (List<Integer>) UssdCodeList.widgetIds) {
                // getAppWidgetInfo returns null for an id that is no longer bound; it is skipped.
                final AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);
                // A widget is redrawn only when its provider label matches the label for this
                // subclass's width. For example, a widget labelled widget_2x1 is drawn by the
                // subclass whose getWidthInCells returns 2 and is ignored by the 1 and 3 cell
                // ones.
                if (info != null && ((info.label.equals(UssdCheckerApp.getAppResources().getString(R.string.widget_1x1)) &&
                        getWidthInCells() == 1) ||
                        (info.label.equals(UssdCheckerApp.getAppResources().getString(R.string.widget_2x1)) &&
                                getWidthInCells() == 2) ||
                        (info.label.equals(UssdCheckerApp.getAppResources().getString(R.string.widget_3x1)) &&
                                getWidthInCells() == 3))) {
                    updateWidget(context, widgetId);
                }
            }
        }
    }

    abstract void updateWidget(final Context context, int widgetId);

    abstract int getWidthInCells();
}
