/*
 * Holds a plist real number as a float in Value.
 */
package com.dorsatix.velneria.plist;

public class PListReal {
	public float Value;
	public PListReal(float pValue){
		Value = pValue;
	}
}
