/*
 * Shows the photo gallery list from a content provider and refreshes it through the bound
 * background service using Messenger messages. The refresh button sends "GetCurrentHashes". When
 * that reply arrives, loadPhotos sends "GetEventGallery" only if the gallery hash differs. A
 * gallery reply stores the new hash, requeries the cursor and scrolls the list to the top. Icon
 * replies (code -2) fill in visible image views from the external storage cache.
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

import com.dorsatix.velneria.adapter.PhotosAdapter;
import com.dorsatix.velneria.core.BackgroundService;
import com.dorsatix.velneria.helper.ImageDownloaderScroller;
import com.dorsatix.velneria.helper.ToastHelper;
import com.dorsatix.velneria.helper.VersionTracker;
import com.dorsatix.velneria.uielements.TitledListActivity;

import java.io.File;

public class PhotosView extends TitledListActivity {

	private Cursor mCursor;
	private PhotosAdapter mAdapter;
	/**
	 * Reply address for every request. Its handler runs on the thread that created the activity.
	 */
	final Messenger mMessengerInstance = new Messenger(new IncomingHandler());
	/**
	 * Null until onServiceConnected. onResume and sendHashesMessage check it before use.
	 */
	private Messenger mMessenger;
	private boolean launchDoc;
	private boolean update = false;
	private VersionTracker mVersionTracker;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mVersionTracker = new VersionTracker(this);

		update = false;
		setContentView(R.layout.list_photos);

		setTitle(R.string.title_photos);

		// Cursor shared with the adapter and requeried on each resume and after a gallery update.
		mCursor = managedQuery(Uri
				.parse("content://com.ipspirates.velneria.gallery/gallery"),
				null, null, null, null);
		mAdapter = new PhotosAdapter(this, mCursor, true);
		setListAdapter(mAdapter);

		// Bound through the application context, so onDestroy unbinds through the same context.
		getApplicationContext().bindService(
				new Intent(PhotosView.this, BackgroundService.class),
				mConnection, Context.BIND_AUTO_CREATE);
		
		
		super.setRefreshButton(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				sendHashesMessage();
			}
		});
	}
	
	private void sendHashesMessage() {
		// the service may not be bound yet
		if (mMessenger == null)
			return;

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

	@Override
	public void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		launchDoc = true;
		final Intent myInt = new Intent()
				.setData(Uri.parse("gal://" + String.valueOf(id)));
		startActivity(myInt);
		mAdapter.refreshBanner(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Same rule as the news screen: leaving by an item click skips the banner refresh on
		// return, and any other exit triggers it.
		update = !launchDoc;
		launchDoc = false;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getApplicationContext().unbindService(mConnection);
		mCursor.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ClientState.setTypePageStat(ClientState.TypeActivityPage.Photos);
		
		// The first check happens in onServiceConnected, because the messenger is still null on
		// the first resume.
		if (ClientState.isAutoUpdate() && mMessenger != null)
			loadPhotos();
		
		// Requeried on every resume, whether or not an update ran.
		if (mCursor != null) 
			mCursor.requery();
		
		if (mAdapter != null && update) 
			mAdapter.refreshBanner(false);
	}
	
	private void updateHash() {
		mVersionTracker.openWrite();
		// Unlike news, the server gallery hash takes no day-window argument.
		mVersionTracker.setLocalGalleryHash(mVersionTracker.getServerGalleryHash());
		mVersionTracker.commit();
	}

	private synchronized void loadPhotos() {
		mVersionTracker.openRead();
		
		// When the hashes match, no request is sent and no progress is shown.
		if (mVersionTracker.galleryHashDiffer()) {
			// send request to server
			showProgress();

			final Bundle data = new Bundle();
			data.putString("request_name",
					"GetEventGallery");
			final Message msg = Message
					.obtain(null, 0, 0, 0);
			msg.setData(data);
			msg.replyTo = mMessengerInstance;
			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mAdapter != null)
			mAdapter.changeBanner();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(final ComponentName className,
				final IBinder serviceBinder) {
			mMessenger = new Messenger(serviceBinder);
			getListView().setOnScrollListener(
					new ImageDownloaderScroller(mMessengerInstance, mMessenger));
			
			// Unlike news, nothing is loaded on connect when auto-update is off.
			if (ClientState.isAutoUpdate())
				loadPhotos();
		}

		public void onServiceDisconnected(final ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
		}
	};

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			// drop messages if activity "stopped"
			if (isFinishing())
				return;

			switch (msg.what) {
			case 0:
				hideProgress();
				Log.d("KOMM", "OK");
				
				// The hash is stored before requery, so a later "GetCurrentHashes" round sends
				// nothing until the server hash changes. A "GetCurrentHashes" reply goes to
				// loadPhotos.
				if (msg.getData().getString("request_name").equals("GetEventGallery")) {
					updateHash();
					mCursor.requery();
					mAdapter.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							getListView().setSelection(0);
						}
					}, 1000);
				} else if (msg.getData().getString("request_name").equals("GetCurrentHashes"))
					loadPhotos();
				else 
					Log.d("KOMM", "DOWNLOADED");
				
				break;
			case 5:
			case 6:
				// show short toast with error
				hideProgress();
				ToastHelper.showRequestError(PhotosView.this, msg.what);
				break;
			case -1:
				Log.d("KOMM", "IN PROGRESS");
				break;
			// request_name holds a view tag. The text before the first '|' names the cached file
			// under external storage. If no on-screen view carries the tag, the reply is ignored.
			case -2:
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

			// Any unlisted code only hides progress.
			default:
				hideProgress();
				break;
			}
		}
	}

}
