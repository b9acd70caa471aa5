/*
 * Walks all themes and loads the article full texts for each one. For each theme id it re-reads
 * the theme row and compares the server and local id columns. If they differ, it sends a
 * "GetDocsForTheme/<id>" request; otherwise it passes the theme's articles to BaseUpdater.update.
 * Unlike the other updaters, hasNext does not advance the cursor directly: it posts the next theme
 * to a Handler, so loading continues on a later turn of the thread's message loop.
 * updateThemeLocalHash marks a theme as current by copying the server value into the local column.
 */
package com.dorsatix.velneria.updater;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.ThemesTable;
import com.dorsatix.velneria.providers.ThemesProvider;

public class ThemesUpdater extends BaseUpdater {

	/**
	 * Cursor over every row of the themes table; its position is the progress of the walk.
	 */
	Cursor mCursor;

	public ThemesUpdater(Activity parent, Messenger messenger,
			Messenger messengerInstance) {
		super(parent, messenger, messengerInstance);
		String query = "select * from " + ThemesTable.tableName;
		mCursor = mParent.managedQuery(ThemesProvider.CONTENT_URI, 
				null, query, null, null);
	}

	public void updateThemes() {
		if (mCursor != null) {
			// If the first theme cannot be started, the listener is told right away, so callers
			// always get a finish signal even for an empty table.
			if (!loadNextThemes()) {
				notifyLoad();
			}
		} else {
			// A null cursor also ends the pass immediately with a notification.
			notifyLoad();
		}
	}

	private boolean loadNextThemes() {
		if (mCursor != null && mCursor.moveToNext() && !isStop()) {
			int themeId = mCursor.getInt(mCursor
					.getColumnIndex(ThemesTable.rowThemesId));
			Log.e("Load", "Load next themes id : " + themeId + " - pos:" + mCursor.getPosition());
			loadThemeById(themeId);
			return true;
		}
		return false;
	}

	private void loadThemeById(int themeId) {
		Cursor c = createParentCursor(themeId);
		loadThemes(themeId, c);
	}

	private boolean hasUpdate(Cursor mParentCursor) {
		return !mParentCursor.getString(
				mParentCursor.getColumnIndex(ThemesTable.rowServerId))
				.equals(mParentCursor.getString(
						mParentCursor.getColumnIndex(ThemesTable.rowLocalId)));
	}

	private boolean isNeedUpdate(Cursor c) {
		return hasUpdate(c);
	}

	private Cursor createParentCursor(int mThemeId) {
		Cursor mParentCursor = mParent.getContentResolver().query(
				ThemesProvider.CONTENT_URI, 
		    	null, 
		    	"select * from themes where theme_id = " + String.valueOf(mThemeId), 
		        null, 
		        null); 
		// Moved to the first row so column reads need no further positioning; callers must close
		// it.
		mParentCursor.moveToFirst();
		return mParentCursor;
	}

	private synchronized void loadThemes(int themes_id, Cursor c) {
		if (isNeedUpdate(c)) {
			// The parent cursor is closed before the request so it is not held open while waiting
			// for the reply.
			c.close();
			Bundle bundle = new Bundle();
			bundle.putString("request_name", "GetDocsForTheme/" + themes_id);
			Message newMessage = Message.obtain(null, 0, 0, 0);
			newMessage.setData(bundle);
			newMessage.replyTo = mMessengerInstance;
			try {
				mMessenger.send(newMessage);
			} catch (RemoteException e) {
				Log.e("Load", "Theme request failed for id : " + themes_id, e);
				// A failed send ends the whole pass by notifying the listener, without trying
				// later themes.
				notifyLoad();
			}
		} else {
			c.close();
			articleLoader(themes_id);
		}
	}

	public void updateThemeLocalHash(int themes_id) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mParent)
				.getWritableDatabase();
		Cursor mParentCursor = createParentCursor(themes_id);
		ContentValues themesValues = new ContentValues();
		// Copying the server value into the local column makes the two equal, so hasUpdate returns
		// false for this theme afterward.
		themesValues.put(ThemesTable.rowLocalId, 
				mParentCursor.getString(mParentCursor.getColumnIndex(ThemesTable.rowServerId)));
		try {
			db.beginTransaction();
			synchronized (DatabaseHelper.class) {
				db.update(ThemesTable.tableName, themesValues, ThemesTable.rowThemesId
						+ " = " + String.valueOf(themes_id), null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		mParentCursor.close();
		db.close();
	}

	public synchronized void articleLoader(final int themes_id) {
		// Articles of one theme are selected by the id in the URI path and handed to BaseUpdater's
		// batch loader.
		Cursor mCursor = mParent.managedQuery(
				Uri.parse("content://com.ipspirates.velneria.articles/themes/" + String.valueOf(themes_id)), 
				null, null, null, null) ;
		update(mCursor);

	}

	@Override
	Cursor createCursor() {
		return null;
	}

	@Override
	boolean hasNext() {
		// isLast is checked instead of moving the cursor, so the row is consumed only when the
		// posted task runs. True is returned before that load has started.
		if (mCursor != null && !mCursor.isLast() && !isStop()) {
			postNextLoad();
			return true;
		} else {
			return false;
		}
	}

	private void postNextLoad() {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread with a
		// Looper. Posting lets the current update and postUpdate calls return before the next
		// theme starts.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				loadNextThemes();
			}
		});
	}

}
