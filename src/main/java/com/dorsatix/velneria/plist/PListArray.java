/*
 * Ordered plist array of converted values; null entries are allowed.
 */
package com.dorsatix.velneria.plist;

import java.util.ArrayList;

public class PListArray extends ArrayList<Object> {
	private static final long serialVersionUID = 4321L;
}
