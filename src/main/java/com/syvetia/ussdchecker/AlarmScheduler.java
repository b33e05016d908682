/*
 * Schedules wake-up broadcasts that tell UssdRequestReciever to send a stored USSD code, either
 * once after a delay or repeatedly at a per-code interval. scheduleAll reads each code and its
 * interval from UssdTable and hands it to scheduleRepeating, which records the PendingIntent for
 * each USSD id in a shared static map. cancelRemoved later cancels and forgets the ids that
 * IndicatorTable no longer lists. All methods share one lazily fetched AlarmManager, and
 * requestCode grows with each PendingIntent created.
 */
package com.syvetia.ussdchecker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.syvetia.ussdchecker.database.tables.IndicatorTable;
import com.syvetia.ussdchecker.database.tables.UssdTable;
import com.syvetia.ussdchecker.receiver.UssdRequestReciever;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AlarmScheduler {

	/**
	 * Incremented after each PendingIntent so every alarm gets its own request code; the system
	 * hands back an existing PendingIntent for an equal intent only when the code also matches.
	 */
	public static int requestCode           = 1;
	
	/**
	 * Maps a boxed USSD id to its repeating PendingIntent, so rescheduling or removal can cancel
	 * the earlier alarm. Only scheduleRepeating adds entries.
	 */
	private static Map  scheduledIntents    = new HashMap();
	private static AlarmManager alarmManager= null;

	public static void scheduleAll(){
		// Runs only while alarmManager is still null, so it works at most once per process, and
		// not at all if another scheduling method has already set the manager.
		if(alarmManager != null){
			return;
		}
		
		initAlarmManager();
		
		Cursor cursor   = new UssdTable().getIntervalCursor();
	    while (cursor.moveToNext()){
	    	scheduleRepeating(
	    			cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)), 
	    			cursor.getLong(cursor.getColumnIndexOrThrow("interval")));
			// Waits half a second between codes, so a full pass blocks the calling thread for
			// about 0.5 s per row.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	    
	    cursor.close();
	}
	
	public static void scheduleSingleRun(long ussdID, int delay){
		initAlarmManager();

		Log.d("USSDChecker", "start single run for ussdID: " + ussdID + " delay: " + delay + " rcode: " + requestCode);
		
		Intent intent = new Intent(UssdRequestReciever.sendUssdAction);
		intent.putExtra(UssdRequestReciever.ussdIdKey, ussdID);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(UssdCheckerApp.getContext(), requestCode++, intent, 0);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, delay);
		
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), -1l, pendingIntent); 
	}
	
	public static void scheduleRepeating(long ussdID, long interval){
		initAlarmManager();
		// Any alarm already held for this id is cancelled first, so a changed interval replaces
		// the old alarm instead of adding a second one.
		PendingIntent pendingIntent = (PendingIntent)scheduledIntents.get(ussdID);
		if(pendingIntent != null){
			alarmManager.cancel(pendingIntent);
			scheduledIntents.remove(ussdID);
		}
		
		// An interval of zero or less only cancels; nothing new is scheduled.
		if(interval > 0l){
			Intent intent = new Intent(UssdRequestReciever.sendUssdAction);
			intent.putExtra(UssdRequestReciever.ussdIdKey, ussdID);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// The first alarm fires one interval from now, and later alarms follow every interval
			// milliseconds; 3600000 ms becomes 3600 seconds here.
			calendar.add(Calendar.SECOND, Integer.parseInt(Long.toString(interval/1000)));

			Log.d("USSDChecker", "start schedule for ussdID: " + ussdID + 
					                          " interval: " + interval + " rcode: " + requestCode);

			pendingIntent = PendingIntent.getBroadcast(UssdCheckerApp.getContext(), requestCode++, intent, 0);

			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent); 
			scheduledIntents.put(ussdID, pendingIntent);
		}
	}
	
	public static void cancelRemoved(){
		List activeUssdIds = new IndicatorTable().getUssdIds();
		List removedUssdIds = new ArrayList();
		Set   scheduledIds = scheduledIntents.keySet();
		for(Iterator it = scheduledIds.iterator(); it.hasNext();){
			long scheduledId = (Long)it.next();
			if(!activeUssdIds.contains(scheduledId)){
				PendingIntent pendingIntent = (PendingIntent)scheduledIntents.get(scheduledId);
				if(pendingIntent != null){
					alarmManager.cancel(pendingIntent);
				}
				
				// Ids are gathered here and removed after the loop, because removing from the map
				// while walking its key set would break the iterator.
				removedUssdIds.add(scheduledId);
			}
		}
		
		for(Iterator it = removedUssdIds.iterator(); it.hasNext();){
			long removedId = (Long)it.next();
			scheduledIntents.remove(removedId);
		}
	}
	
	private static void initAlarmManager(){
		if(alarmManager == null){
			alarmManager = (AlarmManager)UssdCheckerApp.getContext().getSystemService(Context.ALARM_SERVICE);
		}
	}
}
