/*
 * Walks the list of topics one at a time and loads the article full texts for each. For each topic
 * id it re-reads the topic row by _id and compares the server and local id columns. If they
 * differ, it sends a "GetDocsByRubric/<id>" request; otherwise it passes the topic's articles to
 * BaseUpdater.update. hasNext moves straight to the next topic, so when one topic's articles are
 * exhausted, BaseUpdater carries on with the next topic without help from the caller.
 * updateRubricLocalHash copies the server value into the local column, marking the topic as
 * current.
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
import com.dorsatix.velneria.database.TopicsTable;
import com.dorsatix.velneria.providers.TopicsProvider;

public class TopisUpdater extends BaseUpdater {

	/**
	 * Cursor over the topic list from the provider's selection; its position records the progress.
	 */
	Cursor mCursor;
	
	public TopisUpdater(Activity parent, Messenger messenger,
			Messenger messengerInstance) {
		super(parent, messenger, messengerInstance);

		mCursor = mParent
				.managedQuery(
						Uri.parse("content://com.ipspirates.velneria.topics"),
						null, TopicsProvider.getSelectSQLRequest(), null, null);
	}

	/**
	 * A null cursor leaves the pass without a request or a notification.
	 */
	public void updateTopics() {
		if (mCursor != null) {
			if (!loadNextTopics()) {
				notifyLoad();
			}
		}
	}

	private boolean loadNextTopics() {
		// Stops when the cursor has no more rows or a stop has been requested.
		if (mCursor != null && mCursor.moveToNext() && !isStop()) {
			Log.e("Load", "Load next topics list");
			int topicId = mCursor.getInt(mCursor
					.getColumnIndex(TopicsTable.rowId));
			loadTopicById(topicId);
			return true;
		}
		return false;
	}

	private void loadTopicById(int topicId) {
		Cursor c = createParentCursor(topicId);
		loadTopics(topicId, c);
	}

	/**
	 * Needs an update when the server and local strings differ, e.g. "7" against "6"; equal values
	 * skip the request.
	 */
	private boolean hasUpdate(Cursor mParentCursor) {
		return !mParentCursor.getString(
				mParentCursor.getColumnIndex(TopicsTable.rowServerId))
				.equals(mParentCursor.getString(
						mParentCursor.getColumnIndex(TopicsTable.rowLocalId)));
	}

	private boolean isNeedUpdate(Cursor c) {
		return hasUpdate(c);
	}

	/**
	 * The update runs in a transaction and under the DatabaseHelper class lock, and changes only
	 * the row whose _id matches.
	 */
	public synchronized void updateRubricLocalHash(int topic_id) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mParent)
				.getWritableDatabase();
		Cursor mParentCursor = createParentCursor(topic_id);
		ContentValues topicValues = new ContentValues();
		topicValues.put(TopicsTable.rowLocalId, mParentCursor
				.getString(mParentCursor.getColumnIndex(TopicsTable.rowServerId)));
		try {
			db.beginTransaction();
			synchronized (DatabaseHelper.class) {
				db.update(TopicsTable.tableName, topicValues, TopicsTable.rowId
						+ " = " + String.valueOf(topic_id), null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		mParentCursor.close();
		db.close();
	}

	private Cursor createParentCursor(int mTopicId) {
		Cursor mParentCursor = mParent.getContentResolver()
				.query(
						Uri.parse("content://com.ipspirates.velneria.topics"),
						null,
						"select * from topics where _id = " + String.valueOf(mTopicId),
						null, null);
		// Positioned on the topic row for direct column reads; callers must close it.
		mParentCursor.moveToFirst();
		return mParentCursor;
	}

	private synchronized void loadTopics(int topic_id, Cursor c) {
		if (isNeedUpdate(c)) {
			Bundle bundle = new Bundle();
			bundle.putString("request_name", "GetDocsByRubric/" + String.valueOf(topic_id));
			Message message = Message.obtain(null, 0, 0, 0);
			message.setData(bundle);
			message.replyTo = mMessengerInstance;
			try {
				mMessenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
				// A failed send ends the pass by notifying the listener.
				notifyLoad();
			}
		} else {
			articleLoader(topic_id);
		}
		// Closed after either branch, once the parent row is no longer needed.
		c.close();
	}

	public synchronized void articleLoader(final int issue_id) {
		// The parameter holds a topic id; it selects that topic's articles through the URI path.
		Cursor mCursor = mParent.managedQuery(
				Uri.parse("content://com.ipspirates.velneria.articles/topics/" + String.valueOf(issue_id)), 
				null, null, null, null) ;
		update(mCursor);
	}

	@Override
	Cursor createCursor() {
		// Returns null, so a plain update() call goes straight to hasNext and the next topic.
		return null;
	}

	@Override
	boolean hasNext() {
		// Advances to and starts the next topic; false only when topics run out or a stop was
		// requested.
		return loadNextTopics();
	}
}
