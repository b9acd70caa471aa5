/*
 * Keeps pairs of version hashes in the private "kommers" preferences file, one saved locally and
 * one reported by the server, for news, issues, rubrics, gallery and themes, so callers can tell
 * whether a section needs reloading. A reader calls openRead before any getter or ...Differ
 * method. A writer calls openWrite, then the setters, then commit. The setters only stage values
 * on the shared mEditor, so nothing reaches the file until commit, and a getter run before commit
 * still sees the old values. News keeps a separate server hash for each update period of 1, 3 or 7
 * days.
 */
package com.dorsatix.velneria.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorsatix.velneria.ClientState;

public class VersionTracker {

	private static final String PREF_NAME = "kommers";

	private static final String KEY_NEWS_ALL = "news_all";
	private static final String KEY_NEWS_SAVED_ONE = "news_saved";
	private static final String KEY_NEWS_SAVED_THREE = "news_saved_three";
	private static final String KEY_NEWS_SAVED_SEVEN = "news_saved_seven";

	private static final String KEY_NEWS_SERVER = "news_server";
	private static final String KEY_NEWS_THREE_DAY_SERVER = "news_three_server";
	private static final String KEY_NEWS_SEVEN_DAY_SERVER = "news_seven_server";

	private static final String KEY_ISSUES_SAVED = "issues_saved";
	private static final String KEY_ISSUES_SERVER = "issues_server";

	private static final String KEY_RUBRICS_SAVED = "rubrics_saved";
	private static final String KEY_RUBRICS_SERVER = "rubrics_server";

	private static final String KEY_GALLERY_SAVED = "gallery_saved";
	private static final String KEY_GALLERY_SERVER = "gallery_server";

	private static final String KEY_THEMES_SAVED = "themes_saved";
	private static final String KEY_THEMES_SERVER = "themes_server";

	/**
	 * mPreferences and mEditor stay null until openRead or openWrite assigns them, so a getter
	 * called before openRead, or a setter before openWrite, throws NullPointerException.
	 */
	private Context mContext;
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;

	public VersionTracker(Context context) {
		this.mContext = context;
	}

	public void openRead() {
		mPreferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void openWrite() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		mEditor = prefs.edit();
	}

	public void commit() {
		mEditor.commit();
	}

	/**
	 * A single local news key serves every period, while the server news key is chosen by period
	 * through getPrefNameNews.
	 */
	public void setLocalNewsHash(String hash) {
		mEditor.putString(KEY_NEWS_ALL, hash);
	}

	/**
	 * Returns "1" when no hash is stored for the period's server key.
	 */
	public String getServerNewsHash(String days) {
		String key = getPrefNameNews(days, false);

		return mPreferences.getString(key, "1");
	}

	public void setServerNewsHash(String hash, String days) {
		String key = getPrefNameNews(days, false);
		mEditor.putString(key, hash);
	}

	/**
	 * Maps a days string to a key. "3" and "7" get their own keys, and "1", any other number such
	 * as "5", or text that fails to parse all fall back to the one-day key. With save true the
	 * result is a news_saved key, and with false it is a server key; for example ("7", false)
	 * gives "news_seven_server".
	 */
	public String getPrefNameNews(String days, boolean save) {
		String key;
		int d;
		try {
			d = Integer.parseInt(days);
		} catch (NumberFormatException ex) {
			d = 1;
		}
		switch (d) {
			case 1:
				key = save ? KEY_NEWS_SAVED_ONE : KEY_NEWS_SERVER;
				break;
			case 3:
				key = save ? KEY_NEWS_SAVED_THREE : KEY_NEWS_THREE_DAY_SERVER;
				break;
			case 7:
				key = save ? KEY_NEWS_SAVED_SEVEN : KEY_NEWS_SEVEN_DAY_SERVER;
				break;
			default:
				key = save ? KEY_NEWS_SAVED_ONE : KEY_NEWS_SERVER;
				break;
		}
		return key;
	}

	/**
	 * Compares the single local news hash with the server hash for the period that
	 * ClientState.getDaysToUpdate returns, so keySaved holds a server key here.
	 */
	public boolean newsHashDiffer() {
		String days = ClientState.getDaysToUpdate(mContext);
		String keySaved = getPrefNameNews(days, false);
		// The unequal defaults "0" and "1" make a section with nothing stored count as differing,
		// so a first run reports an update. Every ...Differ method below uses the same defaults.
		String localVersion = mPreferences.getString(KEY_NEWS_ALL, "0");
		String serverVersion = mPreferences.getString(keySaved, "1");

		return !localVersion.equals(serverVersion);
	}

	public void setLocalIssuesHash(String hash) {
		mEditor.putString(KEY_ISSUES_SAVED, hash);
	}

	public void setServerIssuesHash(String hash) {
		mEditor.putString(KEY_ISSUES_SERVER, hash);
	}

	public boolean issuesHashDiffer() {
		String localVersion = mPreferences.getString(KEY_ISSUES_SAVED, "0");
		String serverVersion = mPreferences.getString(KEY_ISSUES_SERVER, "1");

		return !localVersion.equals(serverVersion);
	}

	public String getServerIssuesHash() {
		return mPreferences.getString(KEY_ISSUES_SERVER, "1");
	}

	public void setLocalRubricsHash(String hash) {
		mEditor.putString(KEY_RUBRICS_SAVED, hash);
	}

	public void setServerRubricsHash(String hash) {
		mEditor.putString(KEY_RUBRICS_SERVER, hash);
	}

	public boolean rubricsHashDiffer() {
		String localVersion = mPreferences.getString(KEY_RUBRICS_SAVED, "0");
		String serverVersion = mPreferences.getString(KEY_RUBRICS_SERVER, "1");

		return !localVersion.equals(serverVersion);
	}

	public String getServerRubricsHash() {
		return mPreferences.getString(KEY_RUBRICS_SERVER, "1");
	}

	public void setLocalGalleryHash(String hash) {
		mEditor.putString(KEY_GALLERY_SAVED, hash);
	}

	public void setServerGalleryHash(String hash) {
		mEditor.putString(KEY_GALLERY_SERVER, hash);
	}

	public boolean galleryHashDiffer() {
		String localVersion = mPreferences.getString(KEY_GALLERY_SAVED, "0");
		String serverVersion = mPreferences.getString(KEY_GALLERY_SERVER, "1");

		return !localVersion.equals(serverVersion);
	}

	public String getServerGalleryHash() {return mPreferences.getString(KEY_GALLERY_SERVER, "1");}

	public void setLocalThemesHash(String hash) {
		mEditor.putString(KEY_THEMES_SAVED, hash);
	}

	public void setServerThemesHash(String hash) {
		mEditor.putString(KEY_THEMES_SERVER, hash);
	}

	public boolean themesHashDiffer() {
		String localVersion = mPreferences.getString(KEY_THEMES_SAVED, "0");
		String serverVersion = mPreferences.getString(KEY_THEMES_SERVER, "1");

		return !localVersion.equals(serverVersion);
	}

	public String getServerThemesHash() {
		return mPreferences.getString(KEY_THEMES_SERVER, "1");
	}
}
