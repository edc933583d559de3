package com.zalritro.monkeymessagetrial;

public class MDNUtil {
	
	/**
	 * Removes non-numeric characters from the string and strips
	 * off any leading '+' character. If the result is 10 chars
	 * long, prepends '1'.
	 */
	public static String normalizeMdn(String s) {
		String s2 = s.replaceAll("[^\\d]", "");
		s2 = removePrependedPlus(s2);
		// Ten digits get a leading 1, so "555-123-4567" becomes "15551234567". Other lengths are
		// returned as they are.
		if (s2.length() == 10) {
			s2 = "1"+s2;
		}
		return s2;
	}
	
	public static String removePrependedPlus(String s) {
		if (s.startsWith("+")) {
			if (s.length() > 1) {
				s = s.substring(1);
			} else {
				s = "";
			}
		}
		return s;
	}
	
	/**
	 * Does the string contain valid numeric things ([0-9]+)? 
	 */
	public static boolean isNumber(String item) {
		return item.matches("((-|\\+)?[0-9]+(\\.[0-9]+)?)+");
	}

}
