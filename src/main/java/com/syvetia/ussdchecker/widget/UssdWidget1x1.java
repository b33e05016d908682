/*
 * Draws the single-cell widget. It looks up the first indicator linked to the widget id, then
 * shows that indicator's title in the header and its latest value, formatted and sized to fit, in
 * the one indicator field. A tap on the widget broadcasts the refresh action with the widget id.
 */
package com.syvetia.ussdchecker.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.widget.RemoteViews;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.util.AmountFormatter;
import com.syvetia.ussdchecker.util.DelayCalculator;
import com.syvetia.ussdchecker.database.tables.IndicatorValueTable;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.WidgetIndicatorTable;
import com.syvetia.ussdchecker.receiver.RefreshReciever;

public class UssdWidget1x1 extends UssdWidget {

    @Override
    protected final int getWidthInCells() {
        return 1;
    }

    @Override
    public final void updateWidget(final Context context, int widgetId) {
        Log.d("USSDChecker", "update widget");
        final Intent refreshIntent = new Intent(RefreshReciever.refreshAction);
        refreshIntent.putExtra(RefreshReciever.widgetIdKey, widgetId);
        // The widget id is the request code, so each widget gets its own PendingIntent. Extras
        // alone do not tell PendingIntents apart, so with one shared request code a tap could
        // carry another widget's id.
        final PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(
                context, widgetId, refreshIntent, 0);
        final WidgetIndicatorTable widgetIndicatorTable = new WidgetIndicatorTable();
        final IndicatorTable indicatorTable = new IndicatorTable();
        final IndicatorValueTable indicatorValueTable = new IndicatorValueTable();

        final Cursor cursor = widgetIndicatorTable.getCursorByWidget(widgetId);
        // Only the first linked row is read, and any further links for this widget are ignored.
        cursor.moveToFirst();
        Integer indicatorId = null;
        // With no link row, indicatorId stays null and the widget keeps the cleared, empty field.
        if (cursor.getCount() > 0) {
            indicatorId = cursor.getInt(
                    cursor.getColumnIndexOrThrow(
                            "indicator_id"));
        }
        cursor.close();

        final RemoteViews views =
                new RemoteViews(context.getPackageName(), R.layout.ussd_widget_layout_1x1);
        views.setCharSequence(R.id.indicator_1_1, "setText", "");
        if (indicatorId != null) {
            views.setCharSequence(R.id.widget_header,
                    "setText", indicatorTable.getTitle(indicatorId));
            final String amount = AmountFormatter.formatAmount(indicatorValueTable.getLatestValue(indicatorId));
            // The amount text picks the font size in dip (the true flag on the span) through
            // textSizeFor.
            final int size = DelayCalculator.textSizeFor(amount);
            final SpannableString sizedAmount = new SpannableString(amount);
            sizedAmount.setSpan(new AbsoluteSizeSpan(size, true), 0, amount.length(), 0);
            views.setTextViewText(R.id.indicator_1_1, sizedAmount);
            // The tap handler is set only when an indicator exists, so an unconfigured widget gets
            // no refresh tap from these views.
            views.setOnClickPendingIntent(R.id.widget, refreshPendingIntent);
        }

        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // These RemoteViews replace whatever the widget showed before.
        widgetManager.updateAppWidget(widgetId, views);
    }
}
