/*
 * Plist dict that maps key strings to converted values.
 */
package com.dorsatix.velneria.plist;

import java.util.Hashtable;

public class PListDictionary  extends Hashtable<String, Object>{
	private static final long serialVersionUID = 1234L;

}
