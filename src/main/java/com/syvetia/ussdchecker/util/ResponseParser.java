/*
 * Helpers for reading USSD reply text: they pull out the first number, split a line into amount
 * and label pairs, and supply a fixed colour list from resources.
 */
package com.syvetia.ussdchecker.util;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResponseParser {

	/**
	 * Returns the first number with its decimals, ignoring signs. For example, "Balance
	 * 12.50" gives 12.5. Returns null when there are no digits.
	 */
	public static Double parseFirstNumber(CharSequence charSequence){
		// A comma is not taken as a decimal mark here, so "12,50" gives 12.0.
		String patternString = "[0-9]+(\\.[0-9]+)?";
		
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(charSequence);
		if(matcher.find()){
			return Double.valueOf(matcher.group(0));
		}
			
		return null;
	}

	/**
	 * Returns ten resource colours as packed ARGB ints in a fixed order, in a new list on each
	 * call.
	 */
	public static List getColorPalette(){
		List palette = new ArrayList();
		palette.add(Integer.valueOf(UssdCheckerApp.getAppResources().getColor(R.color.red)));
		palette.add(Integer.valueOf(UssdCheckerApp.getAppResources().getColor(R.color.green)));
		palette.add(Integer.valueOf(UssdCheckerApp.getAppResources().getColor(R.color.yellow)));
		palette.add(Integer.valueOf(UssdCheckerApp.getAppResources().getColor(R.color.azure)));
		palette.add(Integer.valueOf(UssdCheckerApp.getAppResources().getColor(R.color.sandy)));
		palette.add(Integer.valueOf(UssdCheckerApp.getAppResources().getColor(R.color.lime)));
		palette.add(Integer.valueOf(UssdCheckerApp.getAppResources().getColor(R.color.fuchsia)));
		palette.add(Integer.valueOf(UssdCheckerApp.getAppResources().getColor(R.color.champagne)));
		palette.add(Integer.valueOf(UssdCheckerApp.getAppResources().getColor(R.color.orange)));
		palette.add(Integer.valueOf(UssdCheckerApp.getAppResources().getColor(R.color.aqua)));
		
		return palette;
	}
	
	public static List splitAmounts(String line){
		// Matches an optional sign, digits that may be split by spaces, an optional dot or comma
		// fraction and the spaces around them, so "1 000,5" counts as one amount.
		Pattern amountRegex = Pattern.compile("([ ]*)((-?+)(\\+{0,1}+))([ ]*)([0-9]+)([ 0-9 ]*)([ ]*)(([\\.\\,])([ ]*[0-9]+))?+([ ]*)([ 0-9 ]*)([ ]*)");
		Matcher matcher = amountRegex.matcher(line);
		
		List dataList = new ArrayList();
		String subLine = line;
		
		// Each pass takes the text before the amount as its label, then restarts the matcher on
		// what follows. For "Balance 12,50 Bonus 3" the pairs are {" 12.50 ", "Balance"} and {"
		// 3", "Bonus"}. Surrounding spaces stay, and text after the last amount is not returned.
		while(matcher.find()){
			String foundAmount = matcher.group(0);
			int firstIndex = subLine.indexOf(foundAmount);
			String label = subLine.substring(0, firstIndex);
			firstIndex += foundAmount.length();
			subLine = subLine.substring(firstIndex);
			// Commas become dots, giving one decimal mark in every returned amount.
			foundAmount = foundAmount.replaceAll("\\,", "\\.");
			dataList.add(new String[]{foundAmount, label});
			matcher = amountRegex.matcher(subLine);
		}
		
		return dataList;
	}
}
