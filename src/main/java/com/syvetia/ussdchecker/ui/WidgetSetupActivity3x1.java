/*
 * Draws the 3x1 home screen widget and caps the setup list at three checked rows. updateWidget
 * collects the indicator ids linked to the widget and chooses a layout by their number. It writes
 * a title and latest formatted value into each slot, and attaches a refresh broadcast carrying the
 * widget id to taps on the widget. onListItemClick flips a row's check unless that would make a
 * fourth.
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

public class WidgetSetupActivity3x1 extends WidgetSetupActivity {

	@Override
	final void updateWidget(Context context, int appWidgetId) {
		
		Intent refreshIntent = new Intent(RefreshReciever.refreshAction);
		refreshIntent.putExtra(RefreshReciever.widgetIdKey, appWidgetId);
		// Using the widget id as request code keeps one PendingIntent per widget. Pending intents
		// matching except for extras would otherwise be shared, along with their extras.
		PendingIntent pi = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, 0);
		RemoteViews views;
		WidgetIndicatorTable widgetIndicatorTable = new WidgetIndicatorTable();
		IndicatorTable indicatorTable = new IndicatorTable();
		IndicatorValueTable indicatorValueTable = new IndicatorValueTable();
		List<Integer> indicatorIds = new ArrayList<Integer>();
		// Collects every linked indicator id in cursor order, which decides which slot each one
		// fills.
		Cursor cursor = widgetIndicatorTable.getCursorByWidget(appWidgetId);
		
		while (cursor.moveToNext()) {
			indicatorIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("indicator_id")));
		}
		
		cursor.close();
		// Counts of one to three choose the matching layout; zero or more than three use the
		// three-slot layout.
		switch (indicatorIds.size()) {
		case 1:
			views = new RemoteViews(context.getPackageName(), R.layout.ussd_widget_layout_3x1_1);
			break;
		case 2:
			views = new RemoteViews(context.getPackageName(), R.layout.ussd_widget_layout_3x1_2);
			break;
		case 3:
			views = new RemoteViews(context.getPackageName(), R.layout.ussd_widget_layout_3x1_3);
			break;
		default:
			views = new RemoteViews(context.getPackageName(), R.layout.ussd_widget_layout_3x1_3);
			break;
		}
		
		String title;
		Double value;
		// indicatorNum counts slots from 1; any id beyond the third is looked up but shown
		// nowhere.
		int indicatorNum = 1;
		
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
		
		// The refresh broadcast fires on a tap anywhere on the widget.
		views.setOnClickPendingIntent(R.id.widget, pi);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		final ListAdapter adapter = getListAdapter();
		final RowItem clickedItem = (RowItem) adapter.getItem(position);
		// The clicked row's current state is part of the count. At three checked, tapping a
		// checked row drops the count to two, while tapping an unchecked one only shows the limit
		// toast.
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
			// Redraws the list after each toggle so the check mark updates.
			onContentChanged();
		}
	}
}
