/*
 * Lists issues from the issues content provider, using the selection built by IssuesProvider, and
 * opens IssuesNewsView for a tapped row with its issue id and name. A background service is bound
 * and reached by Messenger; when it connects, and on resume while auto-update is on, loadIssues
 * sends GetCurrentIssues only if VersionTracker reports that the local and server issues hashes
 * differ. A successful reply stores the server hash as the local one, requeries and scrolls to the
 * top. The refresh button first requests GetCurrentHashes, and that reply reruns the same check.
 * The adapter's selected row follows list selection and focus, with -1 meaning no row.
 */
package com.dorsatix.velneria;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorsatix.velneria.adapter.IssuesAdapter;
import com.dorsatix.velneria.core.BackgroundService;
import com.dorsatix.velneria.database.IssuesTable;
import com.dorsatix.velneria.helper.ImageDownloaderScroller;
import com.dorsatix.velneria.helper.ToastHelper;
import com.dorsatix.velneria.helper.VersionTracker;
import com.dorsatix.velneria.providers.IssuesProvider;
import com.dorsatix.velneria.uielements.TitledListActivity;

import java.io.File;

public class IssuesView extends TitledListActivity implements
		AdapterView.OnItemSelectedListener {

	private final int titleRes[] = new int[] { R.string.velneria,
			R.string.vlast, R.string.dengi, R.string.ogonyok,
			R.string.weekend, R.string.sekretfirmi };

	private Cursor mCursor;
	private IssuesAdapter mAdapter;
	private Messenger mMessenger;
	final Messenger mMessengerInstance = new Messenger(new IncomingHandler());
	@SuppressLint("HandlerLeak")
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive once the activity is finishing are ignored, since onDestroy has
			// closed mCursor.
			if (!isFinishing()) {
				switch (msg.what) {
				// request finished
				case 0:
					hideProgress();
					Log.d("KOMM", "OK");
					if (msg.getData().getString("request_name")
							.equals("GetCurrentIssues")) {
						// The hash is stored before the requery, so a loadIssues call from here on
						// finds equal hashes and sends nothing.
						updateHash();
						mCursor.requery();
						mAdapter.notifyDataSetChanged();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								getListView().setSelection(0);
							}
						}, 1000);
					} else if (msg.getData().getString("request_name")
							.equals("GetCurrentHashes")) {
						// The hashes reply only reruns the check; loadIssues itself re-reads the
						// tracker before comparing.
						loadIssues();
					} else {
						Log.d("KOMM", "DOWNLOADED");
					}
					break;
				// request failed
				case 5:
				case 6:
					hideProgress();
					ToastHelper.showRequestError(IssuesView.this, msg.what);
					break;
				case -1:
					Log.d("KOMM", "IN PROGRESS");
					break;
				// an image has been downloaded; its tag is passed as request_name
				case -2:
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

	/**
	 * The tracker holds both the local and the server issues hash; each use opens it for read or
	 * write first.
	 */
	private VersionTracker mVersionTracker;
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mMessenger = new Messenger(service);
			getListView()
					.setOnScrollListener(
							new ImageDownloaderScroller(mMessengerInstance,
									mMessenger));
			loadIssues();
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_issue);
		setTitle(R.string.title_issues);
		mVersionTracker = new VersionTracker(this);

		// managedQuery ties the cursor's lifecycle to the activity, which also requeries it.
		mCursor = managedQuery(
				Uri.parse("content://com.ipspirates.velneria.issues"), null,
				IssuesProvider.getSelectSQLRequest(), null, null);

		mAdapter = new IssuesAdapter(IssuesView.this, mCursor, true);

		setListAdapter(mAdapter);

		getApplicationContext().bindService(
				new Intent(IssuesView.this, BackgroundService.class),
				mConnection, Context.BIND_AUTO_CREATE);

		setRefreshButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHashesMessage();
			}
		});

		// Because the listener is attached after one second, selection events fired before then
		// never reach onItemSelected.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getListView().setOnItemSelectedListener(IssuesView.this);
			}
		}, 1000);

		// When the list loses focus, the highlighted row is cleared with -1.
		getListView().setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mAdapter.setSelectedRow(-1);
				}
			}
		});
	}

	public void requestFromTab() {
		mAdapter.setSelectedRow(0);
	}

	/**
	 * On an empty list this gives -1, the same value that means no selection.
	 */
	public void requestFromTabBottom() {
		mAdapter.setSelectedRow(mAdapter.getCount() - 1);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The clicked position is used directly as the cursor row, so the extras are read from
		// that row.
		mCursor.moveToPosition(position);
		Intent intent = new Intent();
		intent.setClass(IssuesView.this, IssuesNewsView.class);
		intent.putExtra("issue_id",
				mCursor.getInt(mCursor.getColumnIndex(IssuesTable.rowIssueId)));
		intent.putExtra("name",
				mCursor.getString(mCursor.getColumnIndex(IssuesTable.rowName)));

		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ClientState.setTypePageStat(ClientState.TypeActivityPage.Issues);
		// Before the service connects mMessenger is null; the first load then comes from
		// onServiceConnected.
		if (ClientState.isAutoUpdate()
			&& mMessenger != null)
			loadIssues();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getApplicationContext().unbindService(mConnection);
		mCursor.close();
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

	private void updateHash() {
		mVersionTracker.openWrite();
		// Copying the server hash into the local one makes the two hashes equal, so no new request
		// goes out until the server hash changes.
		mVersionTracker.setLocalIssuesHash(mVersionTracker.getServerIssuesHash());
		mVersionTracker.commit();
	}

	private synchronized void loadIssues() {
		// Opening for read first lets issuesHashDiffer see any hash written since the last check.
		mVersionTracker.openRead();
		if (mVersionTracker.issuesHashDiffer() && (mMessenger != null)) {
			showProgress();

			Bundle message = new Bundle();
			message.putString("request_name", "GetCurrentIssues");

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

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		mAdapter.setSelectedRow(position);

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		mAdapter.setSelectedRow(-1);

	}
}
