/*
 * Lists the themes flagged for display in their order column and opens ThemesListViewActivity with
 * the tapped theme's id and name. A bound BackgroundService, reached by Messenger, is asked for
 * active themes whenever VersionTracker reports differing theme hashes. That check runs on
 * connect, on resume with auto update, and after the refresh button's GetCurrentHashes reply. The
 * GetActiveThemes reply stores the server hash as local, requeries the list and scrolls to the top
 * a second later.
 */
package com.dorsatix.velneria;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dorsatix.velneria.adapter.ThemesAdapter;
import com.dorsatix.velneria.core.BackgroundService;
import com.dorsatix.velneria.database.ThemesTable;
import com.dorsatix.velneria.helper.ToastHelper;
import com.dorsatix.velneria.helper.VersionTracker;
import com.dorsatix.velneria.providers.ThemesProvider;
import com.dorsatix.velneria.uielements.TitledListActivity;

public class ThemesViewActivity extends TitledListActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Obtained through managedQuery, so the activity manages it and onDestroy does not close it.
	 */
	private Cursor mCursor;
	private ThemesAdapter mAdapter;
	private VersionTracker mVersionTracker;
	/**
	 * Null until connected; themeLoad sends without a null check, so it may only run once this is
	 * set.
	 */
	private Messenger mMessenger;
	private ServiceConnection mConnection = new ServiceConnection()
	{

		public void onServiceConnected(ComponentName className, IBinder service)
		{
			mMessenger = new Messenger(service);
			themeLoad();
		}

		public void onServiceDisconnected(ComponentName className)
		{
		}
	};

	final Messenger mMessengerInstance = new Messenger(new IncomingHandler());

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_themes);
		setTitle(R.string.title_themes);
		init();
	}

	private void init()

	{
		// A whole select statement is passed as the selection: only rows whose show flag is 1,
		// sorted by the order column ascending.
		String selection = "select * from " + ThemesTable.tableName + " where " + ThemesTable.rowIsShowList + " = 1 ORDER BY " + ThemesTable.rowOrder + " ASC";
		mCursor = managedQuery(ThemesProvider.CONTENT_URI, null, selection, null, null);
		mAdapter = new ThemesAdapter(this, mCursor, true);
		getListView().setAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
		mVersionTracker = new VersionTracker(this);

		this.getApplicationContext().bindService(new Intent(this, BackgroundService.class), mConnection, Context.BIND_AUTO_CREATE);

		super.setRefreshButton(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				sendHashesMessage();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// On first start onResume runs before the service connects, so the guard leaves that load
		// to onServiceConnected.
		if (ClientState.isAutoUpdate() && mMessenger != null)
		{
			themeLoad();
		}
	}

	@Override
	protected void onDestroy()
	{
		this.getApplicationContext().unbindService(mConnection);
		super.onDestroy();
	}

	private void sendHashesMessage()
	{
		if (mMessenger != null)
		{
			showProgress();
			Bundle bundle = new Bundle();
			bundle.putString("request_name", "GetCurrentHashes");
			Message msg = Message.obtain(null, 0, 0, 0);
			msg.setData(bundle);
			msg.replyTo = mMessengerInstance;
			try
			{
				mMessenger.send(msg);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the tracker for reading, then requests active themes only when the local and server
	 * theme hashes differ.
	 */
	private void themeLoad()
	{
		mVersionTracker.openRead();
		if (mVersionTracker.themesHashDiffer())
		{
			showProgress();
			Bundle bundle = new Bundle();
			bundle.putString("request_name", "GetActiveThemes");
			Message msg = Message.obtain(null, 0, 0, 0);
			msg.setData(bundle);
			msg.replyTo = mMessengerInstance;
			try
			{
				mMessenger.send(msg);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writing the server hash as the local one makes the next themeDiffer check false, so
	 * themeLoad sends no repeat request.
	 */
	private void updateHash()
	{
		mVersionTracker.openWrite();
		mVersionTracker.setLocalThemesHash(mVersionTracker.getServerThemesHash());
		mVersionTracker.commit();
	}

	class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (!ThemesViewActivity.this.isFinishing())
			{
				switch (msg.what)
				{
					case 0:
						Log.d("KOMM", "OK");
						hideProgress();
						// An exact match is enough here because this request name has no suffix.
						if (msg.getData().getString("request_name").equals("GetActiveThemes"))
						{
							updateHash();
							mCursor.requery();
							mAdapter.notifyDataSetChanged();
							Handler handler = new Handler();
							// One second after the refresh, the list jumps back to its first row.
							handler.postDelayed(new Runnable()
							{
								public void run()
								{
									getListView().setSelection(0);
								}
							}, 1000);

						}
						else if (msg.getData().getString("request_name").equals("GetCurrentHashes"))
						{
							themeLoad();
						}
						else
						{
							Log.d("KOMM", "DOWNLOADED");
						}
						break;
					case -1:
						Log.d("KOMM", "IN PROGRESS");
						break;
					case 5:
					case 6:
						hideProgress();
						ToastHelper.showRequestError(ThemesViewActivity.this, msg.what);
						break;
					default:
						hideProgress();
						break;
				}
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The theme id and name come from the cursor row at the clicked position, not from the id
		// argument.
		mCursor.moveToPosition(position);
		int themeId = mCursor.getInt(mCursor.getColumnIndex(ThemesTable.rowThemesId));
		String themeName = mCursor.getString(mCursor.getColumnIndex(ThemesTable.rowName));
		runThemeListById(themeId, themeName);
	}

	private void runThemeListById(int id, String name)
	{
		Bundle b = new Bundle();
		// These keys must match those read in ThemesListViewActivity.init.
		b.putInt("themeId", id);
		b.putString("name", name);
		Intent intent = new Intent(this, ThemesListViewActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}

}
