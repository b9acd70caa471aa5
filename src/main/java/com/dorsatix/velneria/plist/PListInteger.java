/*
 * Holds a plist integer as an int; long input is taken modulo Integer.MAX_VALUE, so 2147483648
 * becomes 1.
 */
package com.dorsatix.velneria.plist;

public class PListInteger {
	public int Value;
	public PListInteger(int pValue){
		Value = pValue;
	}
	public PListInteger(long pValue){
		Value = (int)(pValue % Integer.MAX_VALUE);
	}
}
