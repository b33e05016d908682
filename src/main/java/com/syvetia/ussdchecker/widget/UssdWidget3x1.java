/*
 * Draws the three-cell widget, with up to three rows that each hold the title and latest value of
 * one indicator linked to the widget id. The linked ids are read first, and their count picks a
 * one, two or three row layout. The rows are then cleared and filled in order from the indicator
 * table and each indicator's latest value. A tap on the widget broadcasts the refresh action with
 * the widget id.
 */
package com.syvetia.ussdchecker.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.util.AmountFormatter;
import com.syvetia.ussdchecker.database.tables.IndicatorValueTable;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.WidgetIndicatorTable;
import com.syvetia.ussdchecker.receiver.RefreshReciever;

import java.util.ArrayList;
import java.util.List;

public class UssdWidget3x1 extends UssdWidget {

    @Override
    protected final int getWidthInCells() {
        return 3;
    }

    @Override
    public final void updateWidget(final Context context, int widgetId) {
        final Intent refreshIntent = new Intent(RefreshReciever.refreshAction);
        refreshIntent.putExtra(RefreshReciever.widgetIdKey, widgetId);
        // The widget id is the request code, so each widget keeps its own PendingIntent and its
        // own id extra.
        final PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(
                context, widgetId, refreshIntent, 0);
        final WidgetIndicatorTable widgetIndicatorTable = new WidgetIndicatorTable();
        final IndicatorTable indicatorTable = new IndicatorTable();
        final IndicatorValueTable indicatorValueTable = new IndicatorValueTable();

        final List<Integer> ids = new ArrayList<Integer>();
        final Cursor cursor = widgetIndicatorTable.getCursorByWidget(widgetId);
        // Collects every indicator id linked to this widget, in cursor order.
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(
                            cursor.getColumnIndexOrThrow(
                                    "indicator_id")));
        }
        cursor.close();

        final RemoteViews views;
        // The layout depends only on the number of linked ids.
        if (ids.size() == 1) {
            views = new RemoteViews(context.getPackageName(), R.layout.ussd_widget_layout_3x1_1);
        } else if (ids.size() == 2) {
            views = new RemoteViews(context.getPackageName(), R.layout.ussd_widget_layout_3x1_2);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ussd_widget_layout_3x1_3);
        }
        // cases fall through so every row in use is cleared
        switch (ids.size()) {
            // A count of 0 or above 3 matches no case and clears nothing. A count of 2 clears rows
            // 2 and 1, the rows the two-row layout has.
            case 3: {
                views.setCharSequence(R.id.indicator_3_1, "setText", "");
                views.setCharSequence(R.id.indicator_3_2, "setText", "");
            }
            case 2: {
                views.setCharSequence(R.id.indicator_2_1, "setText", "");
                views.setCharSequence(R.id.indicator_2_2, "setText", "");
            }
            case 1: {
                views.setCharSequence(R.id.indicator_1_1, "setText", "");
                views.setCharSequence(R.id.indicator_1_2, "setText", "");
            }
        }

        // Rows are filled in cursor order; indicatorNum counts from 1, and any indicator past the
        // third matches no case and is skipped.
        int indicatorNum = 1;
        for (Integer indicatorId : ids) {
            final Cursor indicatorCursor = indicatorTable.findById(indicatorId);
            // Each linked id needs an indicator row; with none, moveToFirst returns false and
            // getString throws.
            indicatorCursor.moveToFirst();
            final String title = indicatorCursor.getString(
                    indicatorCursor.getColumnIndexOrThrow("title"));
            indicatorCursor.close();
            // The latest stored value is shown through AmountFormatter.
            final Double value = indicatorValueTable.getLatestValue(indicatorId);
            switch (indicatorNum) {
                case 1: {
                    views.setCharSequence(R.id.indicator_1_1, "setText", title);
                    views.setCharSequence(R.id.indicator_1_2, "setText",
                            AmountFormatter.formatAmount(value));
                }
                break;
                case 2: {
                    views.setCharSequence(R.id.indicator_2_1, "setText", title);
                    views.setCharSequence(R.id.indicator_2_2, "setText",
                            AmountFormatter.formatAmount(value));
                }
                break;
                case 3: {
                    views.setCharSequence(R.id.indicator_3_1, "setText", title);
                    views.setCharSequence(R.id.indicator_3_2, "setText",
                            AmountFormatter.formatAmount(value));
                }
                break;
            }
            indicatorNum++;
        }

        // The tap handler is set whatever the count, zero included.
        views.setOnClickPendingIntent(R.id.widget, refreshPendingIntent);
        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Pushes the new views, replacing the widget's earlier content.
        widgetManager.updateAppWidget(widgetId, views);
    }
}
