/*
 * Holds a plist boolean in the public Value field.
 */
package com.dorsatix.velneria.plist;

public class PListBoolean {
	
	public boolean Value;
	public PListBoolean(boolean pValue){
		Value = pValue;
	}
}
