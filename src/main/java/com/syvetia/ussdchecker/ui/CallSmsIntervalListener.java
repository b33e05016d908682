/*
 * Handles a pick in the call and SMS delay dialog for one row of the refresh settings list. The
 * chosen index becomes a delay in seconds, and the row's label and colour are updated. The delay
 * is then written to the column chosen by the row position, and the list is redrawn before the
 * dialog closes.
 */
package com.syvetia.ussdchecker.ui;

import android.content.DialogInterface;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.ui.list.RowItem;

final class CallSmsIntervalListener implements DialogInterface.OnClickListener {

	private final int position;
	private UssdRefreshSettingsActivity activity;
	
	
	public CallSmsIntervalListener(UssdRefreshSettingsActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}
	
	/**
	 * which indexes delayLabels; 0 and any index past 5 store -1, which is shown uncoloured.
	 * Other choices turn the row green.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		RowItem item = (RowItem) activity.getListView().getItemAtPosition(position);
		
		int timeInSec;
		
		// Maps the index to seconds; for example, which 3 gives 600, which is ten minutes.
		switch (which) {
		case 1:
			timeInSec = 60;
			break;
		case 2:
			timeInSec = 300;
			break;
		case 3:
			timeInSec = 600;
			break;
		case 4:
			timeInSec = 1800;
			break;
		case 5:
			timeInSec = 3600;
			break;
			
		default:
			timeInSec = -1;
			break;
		}
		
		item.setText(activity.delayLabels[which].toString());

		if (which > 0)
			item.setColor(UssdCheckerApp.getAppResources().getColor(R.color.green));
		else item.setColor(null);
		
		// Rows 1 to 4 map to out_call, in_call, out_sms and in_sms. Any other position writes
		// nothing, but the row is still relabelled and the list redrawn.
		switch (position) {
		case 1:
			activity.numberDao.setIntField(activity.ussdId, "out_call", timeInSec);
			break;
		case 2:
			activity.numberDao.setIntField(activity.ussdId, "in_call", timeInSec);
			break;
		case 3:
			activity.numberDao.setIntField(activity.ussdId, "out_sms", timeInSec);
			break;
		case 4:
			activity.numberDao.setIntField(activity.ussdId, "in_sms", timeInSec);
			break;
		}
		activity.onContentChanged();
		dialog.dismiss();
	}
	
}
