/*
 * Handles a pick in the refresh period dialog: it relabels the first row and turns the index into
 * milliseconds. It stores that value, reschedules the code's repeating alarm with it, then redraws
 * the list.
 */
package com.syvetia.ussdchecker.ui;

import android.content.DialogInterface;

import com.syvetia.ussdchecker.AlarmScheduler;
import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.ui.list.RowItem;

final class RefreshPeriodListener implements DialogInterface.OnClickListener {

	private UssdRefreshSettingsActivity activity;
	
	RefreshPeriodListener(UssdRefreshSettingsActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Row 0 of the settings list holds the refresh period.
		RowItem item = (RowItem) activity.getListAdapter().getItem(0);
		item.setText(activity.intervalLabels[which].toString());

		if (which > 0)
			item.setColor(UssdCheckerApp.getAppResources().getColor(R.color.green));
		else item.setColor(null);
		
		long timeInMs;
		
		// Converts hours to milliseconds in int arithmetic; for example, which 3 gives
		// 4*60*60*1000 = 14,400,000, and the largest, 86,400,000, fits an int. Index 0 and any
		// unlisted index give -1, which reaches both the store and the scheduler.
		switch (which) {
		case 1:
			timeInMs = 60*60*1000;
			break;
		case 2:
			timeInMs = 2*60*60*1000;
			break;
		case 3:
			timeInMs = 4*60*60*1000;
			break;
		case 4:
			timeInMs = 6*60*60*1000;
			break;
		case 5:
			timeInMs = 12*60*60*1000;
			break;
		case 6:
			timeInMs = 24*60*60*1000;
			break;
			
		default:
			timeInMs = -1;
			break;
		}
		
		activity.numberDao.setInterval(activity.ussdId, timeInMs);
		AlarmScheduler.scheduleRepeating(activity.ussdId, timeInMs);
		activity.onContentChanged();
		dialog.dismiss();
	}

}
