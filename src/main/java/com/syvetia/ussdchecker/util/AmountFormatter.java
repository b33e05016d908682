/*
 * Turns a Double into text, splitting the whole part into groups of three digits with spaces and
 * keeping the fraction only when it is non-zero. Any failure gives the na string resource.
 */
package com.syvetia.ussdchecker.util;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;

public final class AmountFormatter {

	public static String formatAmount(Double amount){
		String result = "";
		try {
			String amountString   = Double.toString(amount);
			
			int dotIndex    = amountString.indexOf('.');
			int delimSize   = 3;
			// Counts the digits before the dot; for 1234567.0 this is 7, giving remainder 1 and
			// delimCount 2.
			int amountSize  = dotIndex == -1 
	        ? amountString.length()
	        : amountString.substring(0,dotIndex).length();
			int remainder   = amountSize % delimSize;
			int delimCount  = amountSize / delimSize;
			
			String postamble = "";
			if(dotIndex != -1){
			  postamble = amountString.substring(dotIndex + 1);
			  amountString = amountString.substring(0, dotIndex);
			}
			
			StringBuilder amountBuilder = new StringBuilder();
			
			// With one group, only a remainder of 2 is split: 12345.0 gives "12 345", while 1234.0
			// stays "1234" because the builder remains empty.
			if(delimCount == 1){
				if(remainder > 1){
				  amountBuilder.append(amountString.substring(0, remainder));
				  amountBuilder.append(" ");
				  amountBuilder.append(amountString.substring(remainder));
				}
			}
			else if(delimCount > 1){
			  int from = 0;
			  int to   = remainder;
			  // For 1234567 the loop appends "1", "234" and "567" with spaces between them. When
			  // remainder is 0 the first piece is empty and the to > 0 test skips its space, so
			  // 123456 gives "123 456".
			  for(int i = delimCount; i >= 0; i--){
				 amountBuilder.append(amountString.substring(from, to));
				 if(i != 0 && to > 0){
					 amountBuilder.append(" ");
				 }
				 
				 from = to;
				 to  += 3;
			  }
			}
			
			if(amountBuilder.length() > 0 && postamble.length() > 0){
			  // Double.toString gives exponent form for large values, such as "1.0E7"; the
			  // fraction "0E7" fails here and the catch returns na.
			  long postambleValue = Long.valueOf(postamble);
			  if(postambleValue > 0){
				 amountBuilder.append("." + postamble);
			  }
			}
			
			// Used when no grouping happened: 12.5 gives "12.5" and 12.0 gives "12".
			result = postamble.length() > 0 && Long.valueOf(postamble) > 0
					? amountString + "." + postamble
					: amountString;
			if(amountBuilder.length() > 0){
				result = amountBuilder.toString();
			}
		} 
		catch (Exception e){
			// Also reached for a null amount, which fails on unboxing.
			result = UssdCheckerApp.getAppResources().getString(R.string.na);
		}
		
		return result;
	}
}
