/*
 * Draws the 2x1 home screen widget and limits the setup list to three checked rows. updateWidget
 * reads the indicator ids linked to the widget and picks a layout by their count. It fills one
 * title and latest-value pair per slot, and makes a tap on the widget send a refresh broadcast
 * carrying the widget id. onListItemClick toggles a row's check unless that would make a fourth.
 */
package com.syvetia.ussdchecker.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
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

import java.util.ArrayList;
import java.util.List;

public class WidgetSetupActivity2x1 extends WidgetSetupActivity {

	@Override
	final void updateWidget(Context context, int appWidgetId) {
		
		Intent refreshIntent = new Intent(RefreshReciever.refreshAction);
		refreshIntent.putExtra(RefreshReciever.widgetIdKey, appWidgetId);
		// The widget id doubles as the request code, so each widget gets its own PendingIntent.
		// Intents that differ only in extras would otherwise match one pending intent and share
		// its extras.
		PendingIntent pi = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, 0);
		RemoteViews views;
		WidgetIndicatorTable widgetIndicatorTable = new WidgetIndicatorTable();
		IndicatorTable indicatorTable = new IndicatorTable();
		IndicatorValueTable indicatorValueTable = new IndicatorValueTable();
		List<Integer> indicatorIds = new ArrayList<Integer>();
		// Reads every linked indicator id for this widget in cursor order, which also sets the
		// slot order below.
		Cursor cursor = widgetIndicatorTable.getCursorByWidget(appWidgetId);
		
		while (cursor.moveToNext()) {
			indicatorIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("indicator_id")));
		}
		
		cursor.close();
		
		// One, two or three ids choose the matching layout; zero or more than three fall back to
		// the three-slot layout.
		switch (indicatorIds.size()) {
		case 1:
			views = new RemoteViews(context.getPackageName(), R.layout.ussd_widget_layout_2x1_1);
			break;
		case 2:
			views = new RemoteViews(context.getPackageName(), R.layout.ussd_widget_layout_2x1_2);
			break;
		case 3:
			views = new RemoteViews(context.getPackageName(), R.layout.ussd_widget_layout_2x1_3);
			break;
		default:
			views = new RemoteViews(context.getPackageName(), R.layout.ussd_widget_layout_2x1_3);
			break;
		}
		
		String title;
		Double value;
		int indicatorNum = 1;
		
		// indicatorNum is the 1-based slot; ids past the third are still looked up but fill no
		// view.
		for (Integer id : indicatorIds) {
			title = indicatorTable.getTitle(id);
			value = indicatorValueTable.getLatestValue(id);
			switch (indicatorNum) {			
			case 1:
				views.setCharSequence(R.id.indicator_1_1, "setText", title);
				views.setCharSequence(R.id.indicator_1_2, "setText", AmountFormatter.formatAmount(value));
				break;
			case 2:
				views.setCharSequence(R.id.indicator_2_1, "setText", title);
				views.setCharSequence(R.id.indicator_2_2, "setText", AmountFormatter.formatAmount(value));
				break;
			case 3:
				views.setCharSequence(R.id.indicator_3_1, "setText", title);
				views.setCharSequence(R.id.indicator_3_2, "setText", AmountFormatter.formatAmount(value));
				break;
			}
			indicatorNum++;
		}
		
		// A tap anywhere on the widget sends the refresh broadcast.
		views.setOnClickPendingIntent(R.id.widget, pi);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final ListAdapter adapter = getListAdapter();
		final RowItem clickedItem = (RowItem) adapter.getItem(position);
		// The count includes the clicked row's current state. With three checked, tapping a
		// checked row unchecks it, leaving two, while tapping an unchecked row only shows the
		// limit toast.
		int checked = 0;
		
		for(int k=0; k<adapter.getCount(); k++) {
			if (((RowItem) adapter.getItem(k)).isChecked()) checked++;
		}
		
		if (checked == 3 && !clickedItem.isChecked()) { 
			Toast.makeText(UssdCheckerApp.getContext(), R.string.widget_indicators_limit_3, Toast.LENGTH_SHORT).show();
		} else {
			if (clickedItem.isChecked()) {
				clickedItem.setChecked(false);
			}   
			else {
				clickedItem.setChecked(true);
			} 
			// Redraws the list after each toggle so the new check state shows.
			onContentChanged();
		}
	}

}
