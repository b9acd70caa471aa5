/*
 * Shows the articles of one issue, chosen by the issue_id intent extra, in a list backed by a
 * content-provider cursor, and keeps them current through a bound background service that it talks
 * to with Messenger messages. Each request is a what-0 message whose Bundle holds a request_name
 * and whose replyTo is this activity's messenger, and each reply reaches IncomingHandler carrying
 * that same request_name. When the service connects, the activity either reloads the issue's
 * document list, if auto-update is on and the issue row's server and local ids differ, or requests
 * full text for articles that still lack it. The refresh button first fetches current hashes, and
 * that reply reruns the issue check.
 */
package com.dorsatix.velneria;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorsatix.velneria.adapter.NewsAdapter;
import com.dorsatix.velneria.core.BackgroundService;
import com.dorsatix.velneria.database.ArticlesTable;
import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.IssuesTable;
import com.dorsatix.velneria.helper.ImageDownloaderScroller;
import com.dorsatix.velneria.helper.ToastHelper;
import com.dorsatix.velneria.uielements.TitledListActivity;

import java.io.File;

public class IssuesNewsView extends TitledListActivity {
	private boolean mUpdate = false;
	private Cursor mCursor;
	/**
	 * The issue's row in the issues table, left on its first row by createParentCursor; hasUpdate
	 * and updateRubricLocalHash read their columns from it without moving it.
	 */
	private Cursor mParentCursor;
	private int issue_id;

	private NewsAdapter mAdapter;
	private Messenger mMessenger;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * replies are handled on that thread and can touch views directly.
	 */
	final Messenger mMessengerInstance = new Messenger(new IncomingHandler());
	@SuppressLint("HandlerLeak")
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive once the activity is finishing are dropped, because onDestroy
			// closes both cursors that these branches use.
			if (!isFinishing()) {
				switch (msg.what) {
				// request finished
				case 0:
					hideProgress();
					Log.d("KOMM", "OK");
					if (msg.getData().getString("request_name")
							.equals("GetDocsByIssue/" + String.valueOf(issue_id))) {
						// Setting the local id equal to the server id makes hasUpdate false, so a
						// later loadIssues sends no second request until the server id changes
						// again.
						updateRubricLocalHash();
						mCursor.requery();
						articleLoader();
						mAdapter.notifyDataSetChanged();
					} else if (msg.getData().getString("request_name")
							.equals("GetCurrentHashes")) {
						// The parent row is re-read so that loadIssues compares the ids as they
						// now stand in the database, not as they stood when the cursor was opened.
						createParentCursor();
						loadIssues();
					} else {
						Log.d("KOMM", "DOWNLOADED");
					}
					break;
				// request failed
				case 5:
				case 6:
					hideProgress();
					ToastHelper.showRequestError(IssuesNewsView.this, msg.what);
					break;
				case -1:
					Log.d("KOMM", "IN PROGRESS");
					break;
				// an image has been downloaded; its tag is passed as request_name
				case -2:
					// The image view's tag is the file name, optionally followed by '|' and more
					// text; only the part before '|' names the file under Velneria_cache, e.g.
					// "a.jpg|x" gives Velneria_cache/a.jpg.
					String imageUrl = msg.getData().getString("request_name");
					if (imageUrl != null) {
						if (findViewById(android.R.id.list).findViewWithTag(
								imageUrl) != null) {
							((ImageView) findViewById(android.R.id.list)
									.findViewWithTag(imageUrl))
									.setImageURI(Uri.parse(new File(
											Environment
													.getExternalStorageDirectory(),
											"Velneria_cache/"
													+ imageUrl.split("\\|")[0])
											.toString()));
						}
					}
					break;
				default:
					hideProgress();
					break;
				}
			}
		}

	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mMessenger = new Messenger(service);
			getListView()
					.setOnScrollListener(
							new ImageDownloaderScroller(mMessengerInstance,
									mMessenger));
			// On this path articleLoader runs later, from the GetDocsByIssue reply; on the other
			// path the missing full texts are requested at once.
			if (ClientState.isAutoUpdate() && hasUpdate()) {

			loadIssues();
			} else {
				articleLoader();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_news);

		// An absent extra gives 0, which then selects issue 0 in every query below.
		issue_id = getIntent().getIntExtra("issue_id", 0);

		String name = getIntent().getStringExtra("name");
		if (name != null) {
			setTitle(name);
		}
		
		// This must run before the service connects, since hasUpdate in onServiceConnected reads
		// mParentCursor; bindService only connects later, after onCreate has returned.
		createParentCursor();
		mCursor = getContentResolver()
				.query(Uri
						.parse("content://com.ipspirates.velneria.articles/issues/"
								+ String.valueOf(issue_id)), null, null, null,
						null);

		mAdapter = new NewsAdapter(IssuesNewsView.this, mCursor, true, issue_id);

		setListAdapter(mAdapter);

		// Bound through the application context, so onDestroy must unbind through the same
		// context.
		getApplicationContext().bindService(
				new Intent(IssuesNewsView.this, BackgroundService.class),
				mConnection, Context.BIND_AUTO_CREATE);
		
		super.setRefreshButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHashesMessage();
			}
		});

	}
	
	private void createParentCursor(){
		if (mParentCursor != null) mParentCursor.close();
		mParentCursor = IssuesNewsView.this.getContentResolver().query(Uri.parse("content://com.ipspirates.velneria.issues"), null,
				"select * from issues where issue_id = "
						+ String.valueOf(issue_id), null, null);
		// If the query returns no row, the cursor stays before the first row and column reads in
		// hasUpdate will fail.
		mParentCursor.moveToFirst();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Utils.launchDoc(IssuesNewsView.this, String.valueOf(id), mCursor);		
		mAdapter.refreshBanner(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ClientState.setTypePageStat(ClientState.TypeActivityPage.Issues);
		// mMessenger is null until the service connects; the first load then comes from
		// onServiceConnected instead.
		if (ClientState.isAutoUpdate()
			&& mMessenger != null)
			loadIssues();
		
		if (mCursor != null){
			mCursor.requery();			
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getApplicationContext().unbindService(mConnection);
		mCursor.close();
		mParentCursor.close();
	}

	/**
	 * Synchronized on the activity so that two calls cannot interleave their checks and sends.
	 */
	private synchronized void loadIssues() {
		if (isNeedUpdate()) {
			showProgress();

			Bundle message = new Bundle();
			message.putString("request_name", "GetDocsByIssue/"
					+ String.valueOf(issue_id));

			Message msg = Message.obtain(null, 0, 0, 0);

			msg.setData(message);
			msg.replyTo = mMessengerInstance;
			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void sendHashesMessage() {
		if (mMessenger != null) {
			showProgress();

			Bundle message = new Bundle();
			message.putString("request_name", "GetCurrentHashes");

			Message msg = Message.obtain(null, 0, 0, 0);

			msg.setData(message);
			msg.replyTo = mMessengerInstance;
			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean hasUpdate() {
		// The two ids are compared as strings; for example server "12" and local "11" give true,
		// while equal values or a closed cursor give false.
		return (!mParentCursor.isClosed() && !mParentCursor.getString(
				mParentCursor.getColumnIndex(IssuesTable.rowServerIssueId))
				.equals(mParentCursor.getString(mParentCursor
						.getColumnIndex(IssuesTable.rowLocalIssueId))));
	}

	private boolean isNeedUpdate() {
		if (hasUpdate())
			return true;
		return false;
	}

	public void updateRubricLocalHash() {
		SQLiteDatabase db = DatabaseHelper.getInstance(IssuesNewsView.this)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The update stores the server id, read from the cached parent row, as the issue's local
		// id.
		values.put(IssuesTable.rowLocalIssueId, mParentCursor.getString(mParentCursor
				.getColumnIndex(IssuesTable.rowServerIssueId)));

		try {
			db.beginTransaction();
			// The write is also synchronized on DatabaseHelper.class, so it waits for any other
			// code holding that same lock.
			synchronized (DatabaseHelper.class) {
				db.update(IssuesTable.tableName, values, IssuesTable.rowIssueId
						+ " = " + String.valueOf(issue_id), null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
		// The parent cursor is reopened so that hasUpdate sees the newly written local id.
		createParentCursor();
	}

	private void articleLoader() {
		// Selecting row 0 after one second scrolls to the top once the requeried list has had time
		// to redraw.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getListView().setSelection(0);
			}
		}, 1000);

		// request the articles without full text in batches of three ids
		int left = 0;
		StringBuffer idsList = new StringBuffer();
		if (mCursor.moveToFirst()) {
			do {
				if (mCursor.getString(mCursor
						.getColumnIndex(ArticlesTable.rowFullText)) == null) {
					if (idsList.length() != 0)
						idsList.append(";");
					idsList.append(mCursor.getString(mCursor
							.getColumnIndex(ArticlesTable.rowId)));
					left++;
					// For example, five articles a to e without text send "a;b;c" here and "d;e"
					// after the loop.
					if (left >= 3) {
						sendRequestDocsDyId(idsList.toString());
						idsList.setLength(0);
						left = 0;
					}
				}
			} while (mCursor.moveToNext());
		}
		// The leftover batch, holding one or two ids, is sent once the loop ends.
		if (idsList.length() > 0) {
			sendRequestDocsDyId(idsList.toString());
		}
	}

	// ids are separated by ';'
	private void sendRequestDocsDyId(String ids) {
		// Before the service connects, the batch is not sent at all and is not kept for later.
		if (mMessenger != null) {
			Bundle message = new Bundle();
			message.putString("request_name", "GetDocsByDocIDList/" + ids);

			Message msg = Message.obtain(null, 0, 0, 0);

			msg.setData(message);
			msg.replyTo = mMessengerInstance;

			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {

			}
		}
	}
}
