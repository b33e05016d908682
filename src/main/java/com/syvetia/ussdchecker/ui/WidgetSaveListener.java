/*
 * Saves the widget setup when the save button is tapped. A first pass requires at least one
 * checked checkbox row; otherwise a toast is shown and nothing is stored. On success it returns
 * RESULT_OK with the widget id and replaces the widget's stored indicator links with one per
 * checked row. Each link is resolved through the current SIM's code and the row title. It then
 * makes sure the widget id is in the shared widget list, draws the widget and closes the screen.
 */
package com.syvetia.ussdchecker.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.database.tables.WidgetIndicatorTable;
import com.syvetia.ussdchecker.model.WidgetType;
import com.syvetia.ussdchecker.queue.UssdCodeList;
import com.syvetia.ussdchecker.ui.list.RowAdapter;

final class WidgetSaveListener implements View.OnClickListener {

	private WidgetSetupActivity activity;
	
	WidgetSaveListener(WidgetSetupActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		final RowAdapter adapter = (RowAdapter) activity.getListAdapter();

		boolean validChosen = false;
		
		for (int i=0; i<adapter.getCount(); i++) {
			if (adapter.getItem(i).getType() == WidgetType.CHECKBOX &&
					adapter.getItem(i).isChecked()) {
				validChosen = true;
				break;
			}
		}

		if (!validChosen) {
			Toast.makeText(UssdCheckerApp.getContext(), R.string.widget_indicators_limit_min, Toast.LENGTH_SHORT).show();
		} else {
			// Writing the data
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
			// A widget configuration activity must return RESULT_OK with the widget id for the
			// host to keep the new widget.
			activity.setResult(Activity.RESULT_OK, resultValue);
			
			final WidgetIndicatorTable widgetIndicatorTable = new WidgetIndicatorTable();
			final UssdTable ussdTable = new UssdTable();
			final IndicatorTable indicatorTable = new IndicatorTable();
			// Old links are removed first, so saving again replaces the selection rather than
			// adding to it.
			widgetIndicatorTable.removeByWidgetId(activity.appWidgetId);
			
			final TelephonyManager telephonyManager = 
					(TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

			final String simSerialNumber = telephonyManager.getSimSerialNumber();

			int ussdId;
			int indicatorId;
			String ussd;
			String title;

			for (int i=0; i<adapter.getCount(); i++) {
				if (adapter.getItem(i).getType() == WidgetType.CHECKBOX &&
						adapter.getItem(i).isChecked()) {
					ussd = adapter.getItem(i).getText();
					title = adapter.getItem(i).getTitle();
					// The row text is used as the code. If no code matches this SIM's serial, the
					// row is skipped and gets no link; if several match, only the first is used.
					final Cursor cursor = ussdTable.getCursorBySsnAndNumber(simSerialNumber, ussd);
					if (cursor.moveToFirst()) {
						ussdId = cursor.getInt(cursor.
								getColumnIndexOrThrow(
										"_id"));

						indicatorId = indicatorTable
								.getIdByUssdAndTitle(ussdId, title);
						widgetIndicatorTable.insertWidgetIndicator(activity.appWidgetId, indicatorId);
					}
					cursor.close();
				}
			}

			final int widgetId = activity.appWidgetId;
			UssdCodeList.load();
			// load() may already have read this id from the rows stored above.
			if (!UssdCodeList.widgetIds.contains(Integer.valueOf(widgetId)))
				UssdCodeList.widgetIds.add(Integer.valueOf(widgetId));
			// The widget is drawn from the links just stored, so this must follow the inserts.
			activity.updateWidget(activity, activity.appWidgetId);
			activity.finish();
		}
	}

}
