/*
 * Shows the articles of one theme, chosen by the themeId and name extras, and keeps them current
 * through a bound BackgroundService reached by Messenger. Once connected, it asks the service for
 * the theme's documents when auto update is on and the theme row's server and local hash columns
 * differ. Otherwise it requests full text for the articles that lack it. Every request carries a
 * request_name string and this activity's reply messenger. IncomingHandler dispatches what 0
 * replies by that name, so a GetDocsForTheme reply stores the server hash as local and then
 * fetches missing texts. mParentCursor must sit on the theme row before hasUpdate or
 * updateThemeLocalHash read it.
 */
package com.dorsatix.velneria;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorsatix.velneria.adapter.NewsAdapter;
import com.dorsatix.velneria.core.BackgroundService;
import com.dorsatix.velneria.database.ArticlesTable;
import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.ThemesTable;
import com.dorsatix.velneria.helper.ImageDownloaderScroller;
import com.dorsatix.velneria.helper.ToastHelper;
import com.dorsatix.velneria.providers.ThemesProvider;
import com.dorsatix.velneria.uielements.TitledListActivity;

import java.io.File;

public class ThemesListViewActivity extends TitledListActivity
{
	/**
	 * The theme's articles; the adapter, articleLoader and launchDoc share this cursor, so it is
	 * requeried in place rather than replaced.
	 */
	private Cursor mCursor;
	private NewsAdapter mAdapter;
	/**
	 * Null until onServiceConnected, so every send method checks it and requests made before
	 * binding are dropped.
	 */
	private Messenger mMessenger;
	/**
	 * The single themes row for mThemeId, rebuilt by createParentCursor whenever the hashes may
	 * have changed.
	 */
	private Cursor mParentCursor;

	private ServiceConnection mConnection = new ServiceConnection()
	{

		public void onServiceConnected(ComponentName className, IBinder service)
		{

			mMessenger = new Messenger(service);

			getListView().setOnScrollListener(new ImageDownloaderScroller(mMessengerInstance, mMessenger));

			// When the theme needs an update, the article list is fetched first and the
			// GetDocsForTheme reply then runs articleLoader; otherwise missing texts are requested
			// at once.
			if (ClientState.isAutoUpdate() && hasUpdate())
			{
				themeListLoad();
			}
			else
			{
				articleLoader();
			}
		}

		public void onServiceDisconnected(ComponentName className)
		{
		}
	};

	/**
	 * Given as replyTo on every request; its handler is created while the activity is built, so
	 * replies are handled on that thread's looper.
	 */
	final Messenger mMessengerInstance = new Messenger(new IncomingHandler());
	/**
	 * Bundle.getInt returns 0 for a missing key, so -1 survives only when the intent has no extras
	 * at all.
	 */
	private int mThemeId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentViewMy(R.layout.list_news);
		init();
	}

	private void init()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			this.mThemeId = bundle.getInt("themeId");
			String name = bundle.getString("name");
			if (!TextUtils.isEmpty(name))
			{
				setTitle(name);
			}
		}

		// The parent cursor must exist before the service connects, because onServiceConnected
		// reads it through hasUpdate.
		createParentCursor();

		// The theme id becomes the last path segment, for example themes/7 for theme 7.
		Uri uri = Uri.withAppendedPath(Uri.parse("content://com.ipspirates.velneria.articles/themes"), String.valueOf(mThemeId));
		mCursor = getContentResolver().query(uri, null, null, null, null);
		Log.e(" mCursor.getCount()", mCursor.getCount() + "");

		mAdapter = new NewsAdapter(this, mCursor, true, mThemeId);
		getListView().setAdapter(mAdapter);

		// Bound through the application context, so onDestroy must unbind through that same
		// context.
		this.getApplicationContext().bindService(new Intent(this, BackgroundService.class), mConnection, Context.BIND_AUTO_CREATE);

		// Refresh asks for current hashes; that reply reloads the theme row and reruns
		// themeListLoad.
		super.setRefreshButton(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				sendHashesMessage();
			}
		});
	}

	private void createParentCursor()
	{
		if (mParentCursor != null)
		{
			mParentCursor.close();
		}

		// A whole select statement with the theme id concatenated is passed as the selection
		// argument.
		mParentCursor = getContentResolver().query(ThemesProvider.CONTENT_URI, null, "select * from themes where theme_id = " + String.valueOf(mThemeId), null, null);
		// Positions on the theme row so later column reads hit it; if no row matches, the cursor
		// stays unpositioned.
		mParentCursor.moveToFirst();

	}

	/**
	 * True when the server and local hash columns hold different text, e.g. server "b2" and local
	 * "b1" gives true.
	 */
	private boolean hasUpdate()
	{
		return !(mParentCursor.getString(mParentCursor.getColumnIndex(ThemesTable.rowServerId)).equals(mParentCursor.getString(mParentCursor
		.getColumnIndex(ThemesTable.rowLocalId))));
	}

	/**
	 * Copies the server hash into the local column in a transaction, then rebuilds the parent
	 * cursor so hasUpdate sees the new value and returns false.
	 */
	public void updateThemeLocalHash()
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
		ContentValues themesValues = new ContentValues();

		themesValues.put(ThemesTable.rowLocalId, mParentCursor.getString(mParentCursor.getColumnIndex(ThemesTable.rowServerId)));

		try
		{
			db.beginTransaction();
			// Serialises the update with any other code that locks on DatabaseHelper.class.
			synchronized (DatabaseHelper.class)
			{
				db.update(ThemesTable.tableName, themesValues, ThemesTable.rowThemesId + " = " + String.valueOf(mThemeId), null);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		db.close();

		createParentCursor();
	}

	/**
	 * Sends nothing unless the hashes differ, so onResume can call this on every resume without
	 * repeating requests.
	 */
	private void themeListLoad()
	{

		if (hasUpdate())
		{
			showProgress();
			sendRequestDocsThemesDyId(mThemeId);

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ClientState.setTypePageStat(ClientState.TypeActivityPage.Themes);
		if (ClientState.isAutoUpdate())
		{
			themeListLoad();
		}
		if (mCursor != null)
		{
			// Requery picks up rows the service wrote while the activity was in the background.
			mCursor.requery();
		}
	}

	@Override
	protected void onDestroy()
	{
		this.getApplicationContext().unbindService(mConnection);
		if (mCursor != null)
		{
			mCursor.close();
		}
		if (mParentCursor != null)
		{
			mParentCursor.close();
		}
		super.onDestroy();
	}

	private void articleLoader()
	{
		// One second later the list jumps back to its first row.
		Handler hendler = new Handler();
		hendler.postDelayed(new Runnable()
		{
			public void run()
			{
				getListView().setSelection(0);
			}
		}, 1000);

		// request articles without full text in batches of three ids
		int num = 0;
		StringBuffer stringBuffer = new StringBuffer();
		// The cursor is moved before the first row so iteration covers every article. Example:
		// ids 11, 12, 13, 14 without text give "11;12;13"
		// and then "14".
		mCursor.moveToPosition(-1);
		while (mCursor.moveToNext())
		{
			if (mCursor.getString(mCursor.getColumnIndex(ArticlesTable.rowFullText)) == null)
			{
				if (stringBuffer.length() != 0)
				{
					stringBuffer.append(";");
				}
				stringBuffer.append(mCursor.getString(mCursor.getColumnIndex(ArticlesTable.rowId)));
				num++;

				if (num >= 3)
				{
					sendRequestDocsDyId(stringBuffer.toString());
					// Clearing the buffer and counter starts the next batch without a leading ";".
					stringBuffer.setLength(0);
					num = 0;
				}
			}
		}

		// Sends the leftover batch of one or two ids; when no article lacks text, nothing is sent.
		if (stringBuffer.length() > 0)
		{
			sendRequestDocsDyId(stringBuffer.toString());
		}

	}

	private void sendRequestDocsDyId(String id)
	{
		if (mMessenger != null)
		{
			Bundle bundle = new Bundle();
			// The name joins the method and the ids, e.g. GetDocsByDocIDList/11;12;13.
			bundle.putString("request_name", "GetDocsByDocIDList" + "/" + id);
			Message msg = Message.obtain(null, 0, 0, 0);
			msg.setData(bundle);
			msg.replyTo = mMessengerInstance;
			try
			{
				mMessenger.send(msg);
			}
			catch (RemoteException e)
			{
			}
		}
	}

	private void sendRequestDocsThemesDyId(int themeId)
	{
		if (mMessenger != null)
		{
			Bundle bundle = new Bundle();
			// Gives for example GetDocsForTheme/7; the reply is matched with startsWith because of
			// this id suffix.
			bundle.putString("request_name", "GetDocsForTheme" + "/" + themeId);
			Message msg = Message.obtain(null, 0, 0, 0);
			msg.setData(bundle);
			msg.replyTo = mMessengerInstance;
			try
			{
				mMessenger.send(msg);
			}
			catch (RemoteException e)
			{
			}
		}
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

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		// The id is the adapter's row id, passed as a string together with the shared cursor.
		Utils.launchDoc(this, String.valueOf(id), mCursor);
		mAdapter.refreshBanner(false);
	}

	class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Replies arriving after the activity starts finishing are ignored, so they never
			// touch cursors closed in onDestroy.
			if (!ThemesListViewActivity.this.isFinishing())
			{
				switch (msg.what)
				{
					case 0:
						Log.d("KOMM", "OK");
						hideProgress();
						if (msg.getData().getString("request_name").startsWith("GetDocsForTheme"))
						{
							// The local hash is updated first so a later themeListLoad sends
							// nothing. The requery comes before articleLoader so it scans the
							// newly loaded rows.
							updateThemeLocalHash();
							mCursor.requery();
							articleLoader();
							mAdapter.notifyDataSetChanged();
						}

						else if (msg.getData().getString("request_name").equals("GetCurrentHashes"))
						{
							createParentCursor();
							themeListLoad();
						}

						else
						{
							Log.d("KOMM", "DOWNLOADED");
						}
						break;
					// Progress is only logged and the progress indicator stays visible.
					case -1:
						Log.d("KOMM", "IN PROGRESS");
						break;
					// A -2 reply carries an image path, not a request, in request_name.
					case -2:
						String path = msg.getData().getString("request_name");
						// The image is set only if a view tagged with this path is still in the
						// list. The file name is the part before the first '|', under
						// Velneria_cache on external storage.
						if (path != null && findViewById(android.R.id.list).findViewWithTag(path) != null)
						{
							ImageView view = (ImageView) findViewById(android.R.id.list).findViewWithTag(path);
							view.setImageURI(android.net.Uri.parse((new File(Environment.getExternalStorageDirectory(), "Velneria_cache/" + path.split("\\|")[0])).toString()));
						}
						break;
					// Codes 5 and 6 show an error toast for that code; any other unknown code only
					// hides progress.
					case 5:
					case 6:
						hideProgress();
						ToastHelper.showRequestError(ThemesListViewActivity.this, msg.what);
						break;
					default:
						hideProgress();
						break;
				}
			}
		}
	}

}
