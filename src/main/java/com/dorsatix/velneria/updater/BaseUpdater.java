/*
 * Loads missing article full texts in batches. It scans a cursor of articles and collects the ids
 * of rows whose full-text column is null, joined by ";". Once eight ids are collected, or the
 * cursor ends, it sends them as one "GetDocsByDocIDList/" request to mMessenger, with replies
 * directed to mMessengerInstance. Each call to onLoad resumes the scan from the cursor's current
 * position. When no rows are left, the cursor is closed and the subclass's hasNext decides whether
 * another source starts or the listener's finishLoad is called.
 */
package com.dorsatix.velneria.updater;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.dorsatix.velneria.database.ArticlesTable;

/**
 * BaseUpdater - Отвечает за загрузку полнтектовых документов. Не важно какие
 * документы. Важно что они имеют все поля статьи и по ним нужно загрузить
 * полнотекстовые варианты. Updater принимает cursor. Дёргает по всему списку
 * documentId и загружает полнотекстовые документы.
 * 
 *
 */
public abstract class BaseUpdater {
	
	/**
	 * Batch size: a request goes out as soon as eight ids are collected, and the scan pauses until
	 * onLoad. For example, 19 rows without full text give batches of 8, 8 and 3.
	 */
	public final static int MAX_COUNT_ARTICLE_LOAD = 8;
	
	private OnDocumentLoadListener mListener;
	Activity mParent;
	Messenger mMessenger, mMessengerInstance;

	/**
	 * Shared between update and postUpdate; its position carries over between onLoad calls, so
	 * each batch continues where the last one stopped.
	 */
	private Cursor mLoadCursor;

	public BaseUpdater(Activity parent, Messenger messenger,
			Messenger messengerInstance) {
		mParent = parent;
		mMessenger = messenger;
		mMessengerInstance = messengerInstance;
	}
	
	public void setOnDocumentListener(OnDocumentLoadListener listener) {
		mListener = listener;
	}

	public void removeListener() {
		mListener = null;
	}

	public void update() {
		Cursor mCursor = createCursor();
		update(mCursor);
	}

	abstract Cursor createCursor();

	/**
	 * If the cursor is null or closed and hasNext returns true, nothing else happens here, because
	 * hasNext has already started the next unit of work. An open cursor starts the first batch.
	 */
	public void update(Cursor mCursor) {
		mLoadCursor = mCursor;
		if (mLoadCursor == null || mLoadCursor.isClosed()) {
			if(hasNext()){
				
			} else {
				notifyLoad();
				return;
			}
		} else {
			postUpdate();
		}
	}

	/**
	 * Volatile, so a stop set on another thread is seen by onLoad and postUpdate; it is never
	 * reset.
	 */
	private volatile boolean isStop = false;

	public synchronized boolean isStop() {
		return isStop;
	}

	public void stopLoad() {
		isStop = true;
		// The listener is told at once, without waiting for a request already in flight.
		notifyLoad();
	}

	/*
	 * Запрос полнотекстовых документов отработал, необходимо загрузить
	 * следующую порцию документов
	 */
	public void onLoad() {
		Log.e("Load", "OK");
		// After a stop, no further batch is requested and the listener is not notified again here.
		if (isStop) {
			
		} else {
			postUpdate();
		}
	}

	public void notifyLoad() {
		if (mListener != null) {
			mListener.finishLoad();
		} 
	}

	private void postUpdate() {
		if (isStop) {
		} else {
			int count = 0;
			StringBuffer sb = new StringBuffer();
			Log.e("Load", "postUpdate");
			// The loop leaves the cursor on the last row it read, so the next postUpdate continues
			// from the following row.
			while (mLoadCursor != null && !mLoadCursor.isClosed() && mLoadCursor.moveToNext()) {
				String fulltext = mLoadCursor.getString(mLoadCursor
						.getColumnIndex(ArticlesTable.rowFullText));
				// Only a null value counts as missing; an empty string is treated as already
				// loaded.
				if (fulltext == null) {
					if (sb.length() != 0) {
						sb.append(";");
					}
					sb.append(mLoadCursor.getString(mLoadCursor
							.getColumnIndex(ArticlesTable.rowId)));
					count++;
					if (count >= MAX_COUNT_ARTICLE_LOAD) {
						Log.e("send ", "send request");
						sendRequestDocsDyId(sb.toString());
						return;
					} else {
					}
				}
			}
			// The final partial batch is sent. When its reply arrives, onLoad finds the cursor
			// exhausted and takes the closing branch below.
			if (sb.length() > 0) {
				Log.e("send ", "send post request");
				sendRequestDocsDyId(sb.toString());
			} else {
				if(mLoadCursor!=null) {
					// The Activity stops managing the cursor before it is closed, so the Activity
					// does not later requery or deactivate a closed cursor.
					mParent.stopManagingCursor(mLoadCursor);
					mLoadCursor.close();
				}
				if (!hasNext()) {
					notifyLoad();
				}
			}
		}
	}

	public void nextUpdate() {

	}

	abstract boolean hasNext();

	/**
	 * ids is the ";"-joined list, e.g. "12;15;20". It travels in a message with what 0, under the
	 * "request_name" key.
	 */
	protected void sendRequestDocsDyId(String ids) {
		if(mMessenger!=null){
			Bundle bundle = new Bundle();
			bundle.putString("request_name", "GetDocsByDocIDList/" + ids);
			Message newMessage = Message.obtain(null, 0, 0, 0);
			newMessage.setData(bundle);
			newMessage.replyTo = mMessengerInstance;
			try {
				mMessenger.send(newMessage);
	
			} catch (RemoteException e) {
			}
		}
	}
}
