package com.zenvira.library;

public class AsciiUtils {

	/**
	 * Determines if a char is a printable ascii character.
	 * @param c Character to test
	 * @return true if the character lies between ' ' and '~'
	 */
	public static boolean isPrintableChar(char c) {
		// Inclusive range 0x20..0x7E; tab and newline are not printable here.
		return c >= ' ' && c<= '~';
	}
	
	/**
	 * Tests if the string contains only printable ascii characters.
	 * @param str String to test
	 * @return true if every character is printable
	 */
	public static boolean isPrintableString(String str) {
		// An empty string returns true; a null string throws.
		for(int i=0; i<str.length(); ++i) {
			if(isPrintableChar(str.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}
}
