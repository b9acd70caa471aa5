/*
 * Integer codes that getPListNodeId returns for each plist element name and that parsePListNode
 * switches on; unknown names get -1.
 */
package com.dorsatix.velneria.plist;

public abstract class PListNodes {
public static final int ARRAY = 1;
public static final int DICTIONARY = 2;
public static final int STRING = 3;
public static final int DATA = 4;
public static final int DATE = 5;
public static final int INTEGER = 6;
public static final int REAL = 7;
public static final int TRUE = 8;
public static final int FALSE = 9;
public static final int KEY = 10;
}
