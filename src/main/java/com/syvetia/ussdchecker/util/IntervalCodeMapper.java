/*
 * Maps a few fixed time lengths to small list positions; any other value maps to 0.
 */
package com.syvetia.ussdchecker.util;

public final class IntervalCodeMapper {

	/**
	 * 60 seconds and 5, 10, 30 and 60 minutes map to 1 through 5.
	 */
	public static int codeForSeconds(int selectedSeconds){
		
		int selectedIndex = 0;
		
		if(selectedSeconds == 60){
			selectedIndex = 1;
		}
		else if(selectedSeconds == 300){
			selectedIndex = 2;
		}
		else if(selectedSeconds == 600){
			selectedIndex = 3;
		}
		else if(selectedSeconds == 1800){
			selectedIndex = 4;
		}
		else if(selectedSeconds == 3600){
			selectedIndex = 5;
		}

		return selectedIndex; 
	}
	
	/**
	 * 1, 2, 4, 6, 12 and 24 hours, given in milliseconds, map to 1 through 6.
	 */
	public static int codeForMillis(long millis){
		
		int selectedIndex = 0;
		if(millis == 3600000L){
			selectedIndex = 1;
		}
		else if(millis == 7200000L){
			selectedIndex = 2;
		}
		else if(millis == 14400000L){
			selectedIndex = 3;
		}
		else if(millis == 21600000L){
			selectedIndex = 4;
		}
		else if(millis == 43200000L){
			selectedIndex = 5;
		}
		else if(millis == 86400000L){
			selectedIndex = 6;
		}
		
		return selectedIndex;
	}
}
