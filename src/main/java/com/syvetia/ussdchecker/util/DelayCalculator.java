package com.syvetia.ussdchecker.util;

public final class DelayCalculator {

	/**
	 * Returns a text size in dip that shrinks as the text gets longer: length 1 gives 30 and length
	 * 10 gives 10. Any other length, including 0, gives 8.
	 */
	public static int textSizeFor(String text){
		int result     = 8; 
		int textLength = text.length();
		
		switch(textLength){
		  case 1 : result = 30; break;
		  case 2 : result = 28; break; 
		  case 3 : result = 26; break;
		  case 4 : result = 22; break;
		  case 5 : result = 20; break;
		  case 6 : result = 18; break;
		  case 7 : result = 16; break;
		  case 8 : result = 14; break;
		  case 9 : result = 12; break;
		  case 10: result = 10; break;
		}
		
		return result;
	}
}
