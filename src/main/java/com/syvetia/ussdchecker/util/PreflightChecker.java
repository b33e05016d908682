/*
 * Decides whether a USSD code may be dialled now by running a fixed chain of checks. The first
 * check that fails shows its matching dialog on the caller and returns false; true comes back only
 * when every check passes.
 */
package com.syvetia.ussdchecker.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.database.tables.DeathTimeTable;
import com.syvetia.ussdchecker.model.BuildInfo;
import com.syvetia.ussdchecker.queue.ConnectionManager;
import com.syvetia.ussdchecker.ui.dialogs.DialogFactory;
import com.syvetia.ussdchecker.ui.dialogs.DialogRequest;

import java.util.Calendar;

public final class PreflightChecker {

	public static boolean canDial(Activity caller){
		DeathTimeTable table = new DeathTimeTable();
		
		long buildTime = BuildInfo.buildTimestamp;
		long deathTime = table.getDeathTime();
		long deadLocal = Long.valueOf(UssdCheckerApp.getAppResources().getString(R.string.deathtime));
		long currentTime = Calendar.getInstance().getTimeInMillis();
		
		// The build timestamp, the death time stored in DeathTimeTable and the deathtime string
		// resource must all be equal, and that time must still lie in the future; otherwise the
		// update dialog is shown. A non-numeric resource string throws from Long.valueOf above.
		if (buildTime != deathTime
			|| deathTime != deadLocal
			|| buildTime <= currentTime) {
			DialogFactory.showDialog(
					DialogRequest.UPDATE_APPLICATION, caller);
			return false;
		}

		TelephonyManager manager = (TelephonyManager) caller
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (Settings.System.getInt(caller.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
			DialogFactory.showDialog(
					DialogRequest.AIRPLANE_MODE_CHECK,
					caller);
			return false;
		}

		// Without a connection the APP_INSTALLATION_CHECK dialog is shown.
		if (!ConnectionManager.getInstance()
				.isConnected()) {
			DialogFactory.showDialog(
					DialogRequest.APP_INSTALLATION_CHECK,
					caller);
			return false;
		}

		// Only GSM phones pass; any other phone type, including none, stops here.
		if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM) {
			DialogFactory.showDialog(DialogRequest.GSM_CHECK,
					caller);
			return false;
		}

		// Only an absent SIM stops dialling; locked or not-ready states pass this check.
		if (manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			DialogFactory.showDialog(DialogRequest.SIM_CHECK,
					caller);

			return false;
		}
		
		return true;
	}
	
}
