/*
 * One-by-one widget configuration. updateWidget looks up the single indicator linked to the
 * widget, formats its latest value, sizes that text through DelayCalculator, and pushes the title
 * and value to the home screen, with a click on the widget broadcasting a refresh. onListItemClick
 * lets only one indicator be checked at a time.
 */
package com.syvetia.ussdchecker.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.IndicatorValueTable;
import com.syvetia.ussdchecker.database.tables.WidgetIndicatorTable;
import com.syvetia.ussdchecker.receiver.RefreshReciever;
import com.syvetia.ussdchecker.ui.list.RowItem;
import com.syvetia.ussdchecker.util.AmountFormatter;
import com.syvetia.ussdchecker.util.DelayCalculator;

public class WidgetSetupActivity1x1 extends WidgetSetupActivity {

    @Override
    final void updateWidget(Context context, int appWidgetId){
        Log.d("USSDChecker", "update activity");
        Intent refreshIntent = new Intent(RefreshReciever.refreshAction);
        refreshIntent.putExtra(RefreshReciever.widgetIdKey, appWidgetId);
        // Using the widget id as the request code keeps each widget's PendingIntent separate,
        // because intents that differ only in their extras would match one existing PendingIntent.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, 0);
        WidgetIndicatorTable widgetIndicatorTable = new WidgetIndicatorTable();
        IndicatorValueTable valueTable = new IndicatorValueTable();
        IndicatorTable indicatorTable = new IndicatorTable();
        Cursor cursor = widgetIndicatorTable.getCursorByWidget(appWidgetId);
        cursor.moveToFirst();
        Integer indicatorId = null;
        // When no indicator is linked to the widget, indicatorId stays null and is still passed to
        // getTitle and getLatestValue.
        if(cursor.getCount()>0){
            indicatorId  = cursor.getInt(cursor.getColumnIndexOrThrow("indicator_id"));
        }
        cursor.close();
        String title = indicatorTable.getTitle(indicatorId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ussd_widget_layout_1x1);
        String formatted = AmountFormatter.formatAmount(valueTable.getLatestValue(indicatorId));
        // The number returned is used as the text size, in density-independent pixels, of the
        // formatted value, so the size depends on the formatted string.
        int size = DelayCalculator.textSizeFor(formatted);
        SpannableString string = new SpannableString(formatted);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size, true);
        string.setSpan(sizeSpan, 0, formatted.length(), 0);
        views.setTextViewText(R.id.indicator_1_1, string);
        // The header text is set by a reflective call to setText on the remote TextView.
        views.setCharSequence(R.id.widget_header, "setText", title);
        // The click handler sits on the whole widget root, so a tap anywhere sends the refresh
        // broadcast.
        views.setOnClickPendingIntent(R.id.widget, refreshPendingIntent);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(appWidgetId, views);
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        RowItem clickedItem = (RowItem)this.getListAdapter().getItem(position);

        // Counts how many rows are checked before this click is applied.
        int checkedItems = 0;
        for (int i = 0; i < this.getListAdapter().getCount(); i++){
            RowItem item = (RowItem)this.getListAdapter().getItem(i);
            if(item.isChecked()) checkedItems++;
        }
        // Allows at most one check. For example, with A checked, tapping B finds one checked row
        // and B unchecked, so a toast appears and nothing changes; tapping A again unchecks it.
        // With nothing checked, any tap checks that row.
        if(checkedItems == 1 && ! clickedItem.isChecked()){
            Toast.makeText(UssdCheckerApp.getContext(), R.string.widget_indicators_limit_1, Toast.LENGTH_SHORT).show();
        }else{
            if(clickedItem.isChecked()) clickedItem.setChecked(false);
            else clickedItem.setChecked(true);
            this.onContentChanged();
        }
    }
}
