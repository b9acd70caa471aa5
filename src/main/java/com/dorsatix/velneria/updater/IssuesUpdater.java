/*
 * Walks a list of issues one at a time and loads the article full texts for each. For every issue
 * it re-reads the issue row and compares the server and local id columns. If they differ, it sends
 * a "GetDocsByIssue/<id>" request; otherwise it passes the issue's articles to BaseUpdater.update.
 * hasNext advances to the next issue, so when one issue's articles run out, BaseUpdater moves on
 * by itself. updateRubricLocalHash copies the server value into the local column, so that issue's
 * next pass loads articles instead of requesting again.
 */
package com.dorsatix.velneria.updater;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.IssuesTable;
import com.dorsatix.velneria.providers.IssuesProvider;

public class IssuesUpdater extends BaseUpdater {

	/**
	 * Cursor over the issue list; its position records how far the pass has gone.
	 */
	Cursor mCursor;

	public IssuesUpdater(Activity parent, Messenger messenger,
			Messenger messengerInstance) {
		super(parent, messenger, messengerInstance);

		mCursor = mParent
				.managedQuery(
						Uri.parse("content://com.ipspirates.velneria.issues"),
						null, IssuesProvider.getSelectSQLRequest(), null, null);
	}

	public void updateIssues() {
		if (mCursor != null) {
			if (!loadNextIssues()) {
				notifyLoad();
			}
		}
	}

	@Override
	boolean hasNext() {
		// Advancing the cursor and starting that issue's load happen here as a side effect; true
		// means new work has begun.
		return loadNextIssues();
	}

	private boolean loadNextIssues() {
		// Ends the walk when the cursor is exhausted or a stop has been requested.
		if (mCursor != null && mCursor.moveToNext() && !isStop()) {
			Log.e("Load", "Load next issues list");
			int issue = mCursor.getInt(mCursor
					.getColumnIndex(IssuesTable.rowIssueId));
			loadIssuesById(issue);
			return true;
		}
		return false;
	}

	private void loadIssuesById(int issue) {
		Cursor c = createParentCursor(issue);
		loadIssues(issue, c);
	}

	/**
	 * The issue is out of date when the two stored strings differ, e.g. a server value "5" against
	 * a local value "4".
	 */
	private boolean hasUpdate(Cursor mParentCursor) {
		return !mParentCursor.getString(
				mParentCursor.getColumnIndex(IssuesTable.rowServerIssueId))
				.equals(mParentCursor.getString(
						mParentCursor.getColumnIndex(IssuesTable.rowLocalIssueId)));
	}

	private boolean isNeedUpdate(Cursor c) {
		return hasUpdate(c);
	}

	/**
	 * Synchronizing on DatabaseHelper.class serializes writes with other code that locks the same
	 * class.
	 */
	public synchronized void updateRubricLocalHash(int issue_id) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mParent)
				.getWritableDatabase();
		Cursor mParentCursor = createParentCursor(issue_id);
		ContentValues issuesValues = new ContentValues();
		issuesValues.put(IssuesTable.rowLocalIssueId, 
				mParentCursor.getString(mParentCursor.getColumnIndex(IssuesTable.rowServerIssueId)));
		try {
			db.beginTransaction();
			synchronized (DatabaseHelper.class) {
				db.update(IssuesTable.tableName, issuesValues, IssuesTable.rowIssueId
						+ " = " + String.valueOf(issue_id), null);
	
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		mParentCursor.close();
		db.close();
	}

	private Cursor createParentCursor(int issue_id) {
		Cursor mParentCursor = mParent.getContentResolver()
				.query(
						Uri.parse("content://com.ipspirates.velneria.issues"),
						null,
						"select * from issues where issue_id = " + String.valueOf(issue_id),
						null, null);
		// The cursor is positioned on the issue row so callers can read columns directly; callers
		// must close it.
		mParentCursor.moveToFirst();
		return mParentCursor;
	}

	private synchronized void loadIssues(int issue_id, Cursor c) {
		// An out-of-date issue sends a request; an up-to-date one goes straight to loading its
		// articles.
		if (isNeedUpdate(c)) {
			Bundle bundle = new Bundle();
			bundle.putString("request_name", "GetDocsByIssue/" + String.valueOf(issue_id));
			Message message = Message.obtain(null, 0, 0, 0);
			message.setData(bundle);
			message.replyTo = mMessengerInstance;
			try {
				mMessenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
				notifyLoad();
			}
		} else {
			articleLoader(issue_id);
		}
		// The parent cursor is closed in both branches once the decision is made.
		c.close();
	}

	public synchronized void articleLoader(final int issue_id) {
		// The articles of one issue are selected by the id in the URI path; update closes the
		// cursor when no more rows are missing.
		Cursor mCursor = mParent.managedQuery(
				Uri.parse("content://com.ipspirates.velneria.articles/issues/" + String.valueOf(issue_id)), 
				null, null, null, null) ;
		update(mCursor);
	}

	@Override
	Cursor createCursor() {
		// Returns null, so a plain update() call goes straight to hasNext and the next issue.
		return null;
	}
}
