/*
 * Shows the news list from a content provider and keeps it current through a bound background
 * service that it talks to with Messenger messages. Refreshing starts a request chain:
 * "GetCurrentHashes", then "GetNewsAllList" if the news hash changed, then batched
 * "GetDocsByDocIDList" requests for articles that still lack full text. All service replies arrive
 * in IncomingHandler, which drives the next step. mMessenger stays null until the service
 * connects, so the first update check runs from onServiceConnected rather than onCreate. The
 * launchDoc and update flags decide whether the banner is refreshed when the screen comes back.
 */
package com.dorsatix.velneria;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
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
import com.dorsatix.velneria.helper.ImageDownloaderScroller;
import com.dorsatix.velneria.helper.ToastHelper;
import com.dorsatix.velneria.helper.VersionTracker;
import com.dorsatix.velneria.uielements.TitledListActivity;

import java.io.File;

public class NewsView extends TitledListActivity {
	private Cursor mCursor;
	private NewsAdapter mAdapter;
	/**
	 * Set on any list click so that the following onPause knows the user left to open a document.
	 */
	private boolean launchDoc;
	/**
	 * Computed in onPause and read in onResume: true means the screen was left some other way, so
	 * the banner is refreshed on return.
	 */
	private boolean update = false;
	private VersionTracker mVersionTracker;

	/**
	 * Local reply address placed in replyTo of every outgoing message. Its handler runs on the
	 * thread that created the activity.
	 */
	final Messenger mMessengerInstance = new Messenger(new IncomingHandler());
	/**
	 * Null until onServiceConnected. The send methods check it, or are only reached once it is
	 * set.
	 */
	private Messenger mMessenger;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mVersionTracker = new VersionTracker(this);

		setContentView(R.layout.list_news);
		
		update = false;

		setTitle(R.string.title_news);

		// This single cursor is shared by the adapter, launchDoc and articleLoader, and is
		// requeried after a news list update.
		mCursor = managedQuery(
				Uri.parse("content://com.ipspirates.velneria.articles/news"),
				null, null, null, null);
		mAdapter = new NewsAdapter(this, mCursor, true);
		getListView().setAdapter(mAdapter);

		// Bound through the application context, so onDestroy must unbind through the same
		// context. Binding is asynchronous and finishes in mConnection.
		getApplicationContext().bindService(
				new Intent(NewsView.this, BackgroundService.class),
				mConnection, Context.BIND_AUTO_CREATE);

		setRefreshButton(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				sendHashesMessage();
			}
		});
		
		getListView().clearFocus();
		
		// Runs after the adapter is set, because launchDoc calls mAdapter.refreshBanner.
		prepareIntent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Example: clicking an item sets launchDoc, so update becomes false and the banner is left
		// alone on return. Pressing Home leaves launchDoc false, so update becomes true.
		update = !launchDoc;
		launchDoc = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ClientState.setTypePageStat(ClientState.TypeActivityPage.News);
		
		// Before the first bind this is skipped, and onServiceConnected performs the check
		// instead.
		if (ClientState.isAutoUpdate() && mMessenger != null)
			sendRequestUpdateNews();
		
		if (mAdapter != null && update)
			mAdapter.refreshBanner(false);
	}

	private void prepareIntent() {
		if (getIntent() != null) {
			String id = getIntent().getStringExtra("id");
			if (id != null) {
				launchDoc(id);
				// The extra is removed after use so the same intent cannot open the document a
				// second time.
				getIntent().removeExtra("id");
			}
		}
	}

	@Override
	public void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// Set before both branches, so a banner click also keeps the banner from refreshing on
		// return.
		launchDoc = true;
		if (id == -1) // click on banner, space for refresh draw on banner
						// view
			v.performClick();
		else
			launchDoc(String.valueOf(id));
	}

	private void launchDoc(final String id) {
		Utils.launchDoc(this, id, mCursor);
		mAdapter.refreshBanner(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the bindService call in onCreate.
		getApplicationContext().unbindService(mConnection);
		mCursor.close();
	}
	
	private void updateHash() {
		mVersionTracker.openWrite();
		// Uses the same day window that sendRequestUpdateNews sends as request_aux_name, so the
		// stored hash matches the data that was fetched.
		mVersionTracker.setLocalNewsHash(mVersionTracker.getServerNewsHash(ClientState.getDaysToUpdate(this)));
		mVersionTracker.commit();
	}

	private synchronized void sendRequestUpdateNews() {
		// openRead must come before newsHashDiffer. If the hashes match, nothing is sent and no
		// progress is shown.
		mVersionTracker.openRead();
		
		if (mVersionTracker.newsHashDiffer()) {

			// send request to server
			showProgress();

			Bundle data = new Bundle();
			data.putString("request_name",
					"GetNewsAllList");

			data.putString("request_aux_name", ClientState.getDaysToUpdate(this));

			// what and both args are 0. The request kind is carried only in the bundle's
			// request_name.
			Message msg = Message.obtain(null, 0, 0, 0);
			msg.setData(data);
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
			
			Bundle data = new Bundle();
			data.putString("request_name", "GetCurrentHashes");
			
			Message msg = Message.obtain(null, 0, 0, 0);
			msg.setData(data);
			msg.replyTo = mMessengerInstance;
			
			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			// drop messages if activity "stopped"
			if (isFinishing())
				return;

			// Codes handled here: 0 is a finished request, 5 and 6 are errors shown as a toast, -1
			// only logs progress, -2 is an icon that is ready, and any other code just hides
			// progress.
			switch (msg.what) {
			case 0:
				hideProgress();
				Log.d("KOMM", "OK");
				
				// After the news list arrives, the hash is stored, the cursor is requeried and the
				// adapter notified, and only then does articleLoader scan the refreshed rows. A
				// "GetCurrentHashes" reply goes on to the hash comparison instead.
				if (msg.getData().getString("request_name").equals("GetNewsAllList")) {
					updateHash();
					mCursor.requery();
					mAdapter.notifyDataSetChanged();
					articleLoader();
				} else if (msg.getData().getString("request_name").equals("GetCurrentHashes"))
					sendRequestUpdateNews();
				else 
					Log.d("KOMM", "DOWNLOADED");
				
				break;
			case 5:
			case 6:
				// show short toast with error
				hideProgress();
				ToastHelper.showRequestError(NewsView.this, msg.what);
				break;
			// The progress indicator stays visible in this case.
			case -1:
				Log.d("KOMM", "IN PROGRESS");
				break;
			case -2:
				// For -2, request_name holds a view tag. The part before the first '|' is the file
				// name under Velneria_cache on external storage. Rows not currently on screen
				// are not found, and the reply is dropped.
				final String iconName = msg.getData().getString(
						"request_name");
				if (iconName != null) {
					final View v = findViewById(android.R.id.list)
							.findViewWithTag(iconName);
					if (v != null) {
						((ImageView) findViewById(android.R.id.list)
								.findViewWithTag(iconName))
								.setImageURI(Uri.parse(new File(Environment
										.getExternalStorageDirectory(),
										"Velneria_cache/"
												+ iconName.split("\\|")[0])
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

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(final ComponentName className,
				final IBinder serviceBinder) {
			// Scroll-driven icon downloads need both messengers, so the scroll listener is
			// attached only here.
			mMessenger = new Messenger(serviceBinder);
			getListView().setOnScrollListener(
					new ImageDownloaderScroller(mMessengerInstance, mMessenger));
			
			mVersionTracker.openRead();
			// With no update due, articleLoader still runs, so rows missing full text are fetched
			// on every connect.
			if (ClientState.isAutoUpdate() && mVersionTracker.newsHashDiffer()) {
				sendRequestUpdateNews();
			} else {
				articleLoader();
			}
		}

		public void onServiceDisconnected(final ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
		}
	};

	private void articleLoader() {
		// Handler is created on the main thread. The one-second delay lets the list settle before
		// it jumps to the top.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getListView().setSelection(0);
			}
		}, 1000);

		// Rows with null full text are grouped three per request. Example: ids 10, 11, 12 and 13
		// all missing text send "10;11;12" and then "13".
		int amountForOneRequest = 0;
		StringBuffer sentenceForRequest = new StringBuffer();

		if (mCursor.moveToFirst())
			do {
				if (mCursor.getString(mCursor
						.getColumnIndex(ArticlesTable.rowFullText)) == null) {
					if (sentenceForRequest.length() != 0)
						sentenceForRequest.append(";");
					sentenceForRequest.append(mCursor.getString(mCursor
							.getColumnIndex(ArticlesTable.rowId)));
					amountForOneRequest++;

					if (amountForOneRequest >= 3) {
						sendRequestDocsDyId(sentenceForRequest.toString());
						sentenceForRequest.setLength(0);
						amountForOneRequest = 0;
					}
				}
			} while (mCursor.moveToNext());
		// Sends the leftover batch of fewer than three ids.
		if (sentenceForRequest.length() > 0)
			sendRequestDocsDyId(sentenceForRequest.toString());
	}
	

	private void sendRequestDocsDyId(final String listOfID) {
		if (mMessenger != null) {
			Bundle data = new Bundle();
			// Produces a request name like "GetDocsByDocIDList/10;11;12". No progress indicator is
			// shown for these requests.
			data.putString("request_name",
					"GetDocsByDocIDList" + "/" + listOfID);

			Message msg = Message.obtain(null, 0, 0, 0);

			msg.setData(data);
			msg.replyTo = mMessengerInstance;

			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The banner is rebuilt after a configuration change such as a rotation.
		if (mAdapter != null)
			mAdapter.changeBanner();
	}
}
