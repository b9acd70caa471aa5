/*
 * Reads the Technik node of a service reply, taking the session id, version, last change id and
 * stat page from its ServerInfo dictionary, plus an error code from its Errors array. Request uses
 * getErrorCode() to choose between parsing, re-authenticating and returning the error.
 */
package com.dorsatix.velneria.core;

import com.dorsatix.velneria.plist.PListArray;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListInteger;
import com.dorsatix.velneria.plist.PListString;

public class ServiceMessage {
	private static String PARAM_SESSION_ID = "SessionID";
	private static String PARAM_VERSION = "Version";
	private static String PARAM_LAST_CHANGE_ID = "LastChangeID";
	private static String PARAM_STAT_PAGE = "StatPage";
	private static String PARAM_ERRORS = "Errors";
	private static String PARAM_SERVER_INFO = "ServerInfo";
	private static String PARAM_ERROR_ID = "ID";
	/* код ошибки, возвращаемый ядром в ответе об ошибочном результате */
	private int mErrorId = 0;
	private String mSessionId;
	private String mVersion;
	private String mLastChangeId;
	private int mStatPage;

	/**
	 * Every key must be present with the expected plist type. Otherwise this throws
	 * NullPointerException or ClassCastException, which Request.downloader() reports as
	 * PROTOCOL_ERROR_SERVER.
	 */
	public ServiceMessage(PListDictionary hashDict) {
		mSessionId = ((PListString) ((PListDictionary) hashDict.get(PARAM_SERVER_INFO)).get(PARAM_SESSION_ID)).Value;
		mVersion = ((PListString) ((PListDictionary) hashDict.get(PARAM_SERVER_INFO)).get(PARAM_VERSION)).Value;
		mLastChangeId = ((PListString) ((PListDictionary) hashDict.get(PARAM_SERVER_INFO)).get(PARAM_LAST_CHANGE_ID)).Value;
		mStatPage = ((PListInteger) ((PListDictionary) hashDict.get(PARAM_SERVER_INFO)).get(PARAM_STAT_PAGE)).Value;
		// Only the ID of the first entry in Errors is kept; any further errors are ignored.
		if (((PListArray) hashDict.get(PARAM_ERRORS)).size() != 0) {
			mErrorId = ((PListInteger) ((PListDictionary) ((PListArray) hashDict.get(PARAM_ERRORS)).get(0)).get(PARAM_ERROR_ID)).Value;
		}
	}

	public int getErrorCode() {
		return mErrorId;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public String getVersion() {
		return mVersion;
	}

	public int getStatPage() {
		return mStatPage;
	}

	public String getLastChangeId() {
		return mLastChangeId;
	}
}
