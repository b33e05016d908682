/*
 * Runs when the SIM confirmation dialog is accepted. It records the current version string in
 * preferences and stores the present SIM by serial, operator code and operator name if it is not
 * yet known. It then opens the SIM settings screen and finishes the main activity.
 */
package com.syvetia.ussdchecker.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.database.tables.SimTable;

final class SimConfirmListener implements DialogInterface.OnClickListener {

	private MainActivity activity;
	
	SimConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// commit writes the preference synchronously, before the screen switch below.
		activity.prefs.edit()
		.putString("version_pref", activity.getString(R.string.version))
		.commit();
		final SimTable simTable = new SimTable();
		final String simSerialNumber = activity.telephonyManager.getSimSerialNumber();
		// The insert runs only when no row has this serial, so confirming again adds no duplicate.
		final Cursor cursor = simTable.getCursorBySsn(simSerialNumber);
		if (cursor.getCount() == 0)
			simTable.insertSim(simSerialNumber, activity.telephonyManager.getNetworkOperator(),
					activity.telephonyManager.getNetworkOperatorName());
		cursor.close();
		final Intent intent = new Intent(activity, SimSettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		dialog.dismiss();
		activity.finish();
	}

}
