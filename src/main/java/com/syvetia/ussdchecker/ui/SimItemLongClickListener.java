/*
 * Long-pressing a SIM list row from position 2 on stores that row in selectedIndex, so the dialog
 * can read it, and opens the long-tap dialog.
 */
package com.syvetia.ussdchecker.ui;

import android.view.View;
import android.widget.AdapterView;

final class SimItemLongClickListener 
implements AdapterView.OnItemLongClickListener {

	private SimSettingsActivity activity;

	SimItemLongClickListener(SimSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(
			AdapterView<?> parent, View view, int position, long id) {

		// Positions 0 and 1 return false, leaving the long press unconsumed.
		boolean consume = false;

		if (position > 1) {			
			activity.selectedIndex = position;
			activity.showDialog(activity.longTapDialogId);
			consume = true;
		}

		return consume;
	}

}
