/*
 * Places a USSD code as a phone call after recording it as the current request, marked as sending,
 * in RequestHolder.
 */
package com.syvetia.ussdchecker.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.model.UssdState;
import com.syvetia.ussdchecker.queue.Request;
import com.syvetia.ussdchecker.queue.RequestHolder;

public final class UssdDialer {

	public static void dial(String ussd){
		try {
			TelephonyManager telManager = (TelephonyManager)UssdCheckerApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String simNumber = telManager.getSimSerialNumber();
			
			// The row is found by SIM serial and code text, so the same code on another SIM maps
			// to a different id.
			long ussdId = new UssdTable().getIdBySsnAndNumber(simNumber, ussd);

		    Request current = new Request();
		    current.setResponse(UssdState.USSD_SENDING);
			current.setId(ussdId);
			
			// Recorded before the call starts, so the request is already current once dialling
			// begins.
			RequestHolder.setCurrent(current);
			
			String encodedHash = Uri.encode("#");
		    // A raw '#' in a tel: URI starts the fragment and would be cut off; "*100#" becomes
		    // "tel:*100%23".
		    ussd = ussd.replaceAll("#", encodedHash);
		
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + ussd));
            // Needed because the call is started from the application context, not from an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(UssdCheckerApp.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();
		} 
		catch (Exception e){
			// Failures are only printed; by then the current request may already have been
			// replaced.
			e.printStackTrace();
		}
	}
}
