/*
 * Holds client-wide settings and handles in static fields that all callers share without creating
 * an instance. loadSettings copies the auto-update flag, the update period and the photo flag from
 * preferences into memory, and their getters return stored values only after it has run; the
 * setters change only the in-memory copy. The days-to-update value and the font size are read from
 * the default preferences on every call instead. The PendingIntent handles, the page type and the
 * id of the article last loaded are kept for other code to read back.
 */
package com.dorsatix.velneria;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public final class ClientState {

	/**
	 * These keep Java defaults (false and 0) until loadSettings runs.
	 */
	private static boolean autoUpdate;
	private static int periodUpdate;
	private static boolean photoIn;
	private static PendingIntent mPending;
	private static PendingIntent mAdvPending;
	private static PendingIntent mStatisticPending;
	/**
	 * ArticleView sets this to the id of each article it loads.
	 */
	public static int indexStatPage;
	public static enum TypeActivityPage {
		News, Rubric, Issues, Photos, Search, Themes
	}

	/**
	 * Stays null until setTypePageStat is first called.
	 */
	private static TypeActivityPage typeActivity = null;		// указывае тип станицы

	public static void loadSettings(SharedPreferences pref) {

		autoUpdate = pref.getBoolean("autoupdate", true);
		// The period is stored as a string with default "10800000"; a non-numeric value makes
		// parseInt throw NumberFormatException.
		periodUpdate = Integer.parseInt(pref.getString("key_update_timer",
				"10800000"));
		photoIn = pref.getBoolean("foto_in", true);
	}

	public static boolean isAutoUpdate() {
		return autoUpdate;
	}

	public static void setAutoUpdate(boolean autoUpdate) {
		ClientState.autoUpdate = autoUpdate;
	}

	public static String getDaysToUpdate(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString("AllNews", "1");

	}

	public static int getPeriodUpdate() {
		return periodUpdate;
	}

	public static void setPeriodUpdate(int periodUpdate) {
		ClientState.periodUpdate = periodUpdate;
	}

	public static boolean isPhotoIn() {
		return photoIn;
	}

	public static void setPhotoIn(boolean photoIn) {
		ClientState.photoIn = photoIn;
	}

	public static void printSettings() {
		Log.i("Settings", "autoUpdate = " + String.valueOf(autoUpdate) + ", "
				+ "periodUpdate = " + String.valueOf(periodUpdate) + ", "
				+ "photoIn =" + String.valueOf(photoIn));
	}

	public static PendingIntent getPending() {
		return mPending;
	}

	public static void setPending(PendingIntent mPending) {
		ClientState.mPending = mPending;
	}

	public static PendingIntent getAdvPending() {
		return mAdvPending;
	}

	public static void setAdvPending(PendingIntent mAdvPending) {
		ClientState.mAdvPending = mAdvPending;
	}

	public static PendingIntent getStatPending() {
		return mStatisticPending;
	}

	public static void setStatPending(PendingIntent mStatisticPending) {
		ClientState.mStatisticPending = mStatisticPending;
	}

	public static TypeActivityPage getTypePageStat() {
		return typeActivity;
	}

	public static void setTypePageStat(TypeActivityPage valuePageStat) {
		ClientState.typeActivity = valuePageStat;
	}

	public static int getFontSize(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("size",	PreferenceFontSize.DEFAULT_FONT);
	}

}
