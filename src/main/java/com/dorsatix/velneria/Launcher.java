/*
 * Startup screen that checks that external storage is mounted, creates the Velneria_cache
 * directory and loads settings before the main tabs open. A background thread sends the Version
 * request and, unless it returns 8, the hash and ad-URL requests, then runs DatabaseCleaner. It
 * then posts to the launcher Handler so the next step runs on the UI thread. That handler reads
 * error_code to show dialog 1 or 2 or to start Main. A second path works through a bound service:
 * the connection sends GetCurrentHashes, and IncomingHandler chains GetAdvUrls and then starts
 * Main.
 */
package com.dorsatix.velneria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import com.dorsatix.velneria.core.Request;
import com.dorsatix.velneria.database.DatabaseCleaner;
import com.dorsatix.velneria.database.ImagesTable;

import java.io.File;

public class Launcher extends Activity {

	private AlertDialog.Builder alertDialogBuilder;
	private Context context;
	/**
	 * Written by the worker thread from the Version request and read by the launcher handler after
	 * the thread posts its message.
	 */
	private int error_code;
	public static final int COUNT_ARTICLE_LOAD = 3;
	private Thread counterThread;
	/**
	 * Set only in onServiceConnected, so IncomingHandler can send follow-up requests only after
	 * the service is connected.
	 */
	private Messenger mMessenger;
	
	/**
	 * Passed as replyTo so the service's answers reach IncomingHandler, which runs on the thread
	 * that created this activity.
	 */
	final Messenger mMessengerInstance = new Messenger(new IncomingHandler());
	
	/**
	 * On connect, wraps the binder and asks for GetCurrentHashes with what 0; the reply starts the
	 * chain in IncomingHandler.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mMessenger = new Messenger(service);
			
            Bundle bundle = new Bundle();

			bundle.putString("request_name", "GetCurrentHashes");

			Message message = Message.obtain(null, 0, 0, 0);
			message.setData(bundle);
			message.replyTo = mMessengerInstance;

			try {
				// If the send fails, the error is only logged and no reply arrives, so this path
				// never reaches launchMain.
				mMessenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

        	// The result of mkdirs is ignored, so a directory that cannot be created goes
        	// unreported.
        	File file = new File(Environment.getExternalStorageDirectory(),"Velneria_cache");
        	
        	if (!file.exists())
        		file.mkdirs(); 
            
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };


	/**
	 * Shared by Main, so both activities load ClientState from the same default preferences.
	 */
	public static SharedPreferences getPreference(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or requesting the window feature fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.launcher);

		// if SD isn't working -> close
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File file = new File(Environment.getExternalStorageDirectory(),"Velneria_cache");
        	
        	if (!file.exists())
        		file.mkdirs(); 
        	
				ClientState.loadSettings(getPreference(this));
				
				// Kept for the worker thread's requests and for the builders of dialogs 1 and 2.
				context = this;
				
				counterThread = new Thread(new Runnable() {
					
					public void run() {
						// Checks the mount state again because storage can be removed between
						// onCreate and the time this thread runs.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
						

							Request versionRequest = new Request(context, "Version");
							// A result of 8 skips the hash and ad-URL requests below and later
							// selects dialog 2.
							error_code = versionRequest.downloader();
							
							if(error_code != 8){
								Request hashesRequest = new Request(context, "GetCurrentHashes");
								hashesRequest.downloader();
								
								Request advUrlsRequest = new Request(context, "GetAdvUrls");
								advUrlsRequest.downloader();
							}
							
							Log.d("Velneria", this.getClass().getSimpleName() + " clearing data...");
							try {
								// Cleaner failures are only logged, so startup still continues to
								// the handler.
								DatabaseCleaner dbc = new DatabaseCleaner(context);
								dbc.start();
							}catch (Exception e) {
								e.printStackTrace();
							}
							
							// The Handler was created on the UI thread, so handleMessage runs
							// there and can show dialogs or start activities.
							launcher.sendEmptyMessage(0);

						} else
							runOnUiThread(new Runnable() {
								public void run() {
									// showDialog touches the UI, so it is posted to the UI thread
									// from this worker thread.
									showDialog(0);
								}
							});
						
					}
				});
				counterThread.start();
		} else {
			// Storage is not mounted, so only dialog 0 is shown; its sole button closes the
			// activity.
			showDialog(0);
		}
	}

	/**
	 * Returns the dialog already displayed by builder.show(); showDialog keeps it for later calls
	 * with the same id.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		
		
		if (id == 0) {
			// dialog 0 : SD не обнаружен
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.error_no_sd_card)
					.setCancelable(false)
					.setTitle(R.string.title_error)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.button_close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									close();
								}
							});
			dialog = builder.show();
		} else if (id == 1) {
			// dialog 1 : новая версия, можно продолжить работу
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.error_new_version)
					.setTitle(R.string.title_error)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNegativeButton(R.string.button_close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id1) {
									// Dialog 1 lets the user go on: its close button still opens
									// Main, while dialog 2's close button only finishes.
									dismissDialog(1);
									Intent intent = new Intent();
									intent.setClass(context, Main.class);
									context.startActivity(intent);
									close();
								}
							})
					.setPositiveButton(R.string.button_go_to_market,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id1) {
									// Opens the store search for this package and finishes, so the
									// app does not continue to Main from here.
									Intent intent = new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("market://search?q=pname:com.dorsatix.velneria"));
									startActivity(intent);
									close();
								}
							});
			dialog = builder.show();
		} else if (id == 2) {
			// dialog 2 : новая версия

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.error_new_version)
					.setTitle(R.string.title_error)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNegativeButton(R.string.button_close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id1) {
									dismissDialog(2);
									close();
								}
							})
					.setPositiveButton(R.string.button_go_to_market,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id1) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("market://search?q=pname:com.dorsatix.velneria"));
									startActivity(intent);
									close();
								}
							});

			dialog = builder.show();
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs only when the activity handles the configuration change itself rather than being
		// recreated, so the layout is inflated again here.
		setContentView(R.layout.launcher);
	}

	/**
	 * Example: a result of 8 shows dialog 2, 7 shows dialog 1, and any other value such as 0 opens
	 * Main.
	 */
	Handler launcher = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (error_code == 8)
				showDialog(2);
			else if (error_code == 7)
				showDialog(1);
			else{
				launchMain();
				close();
			}
		}
	};

	private void close() {
		finish();
	}

	// removes cached files that have no image row in the database, except "style" and "help"
	private void imagesClear(SQLiteDatabase db) {
		// A cached file is kept when its name is the decimal row id, for example file "42" while
		// row 42 exists.
		File[] files = new File(Environment.getExternalStorageDirectory(), "Velneria_cache").listFiles();
		Cursor cursor = db.query(ImagesTable.tableName, new String[] { ImagesTable.rowId }, null, null, null, null, null);
		int[] ids = new int[cursor.getCount()];
		cursor.moveToFirst();
		for (int i = 0; i < ids.length; i++) {
			ids[i] = cursor.getInt(cursor.getColumnIndex(ImagesTable.rowId));
			cursor.moveToNext();
		}
		cursor.close();
		// Closes the database it was given, so the caller must not use that handle afterwards.
		db.close();
		for (int i = 0; i < files.length; i++) {
			boolean inDb = false;
			for (int j = 0; j < ids.length; j++) {
				if (String.valueOf(ids[j]).equals(files[i].getName()))
					inDb = true;
			}
			if (!inDb && !files[i].getName().equals("style") && !files[i].getName().equals("help"))
				files[i].delete();
		}
	}
	
	/**
	 * Message what -1 only logs progress, 0 continues the request chain, and any other value opens
	 * Main at once.
	 */
	class IncomingHandler extends Handler {
    @Override
    public void handleMessage(Message message) {
             
    	switch (message.what) {
              case -1:
            	  
              	 Log.d("KOMM", "IN PROGRESS");
              	 
                 break;
              
              case 0:
              	
                Log.d("KOMM", "OK");
                
                // A what-0 reply must carry request_name, because equals is called on it directly.
                if(message.getData().getString("request_name").equals("GetCurrentHashes")){
					Bundle bundle = new Bundle();
					
					bundle.putString("request_name", "GetAdvUrls");
					
					Message newmessage = Message.obtain(null, 0, 0, 0);
					newmessage.setData(bundle);
					newmessage.replyTo = mMessengerInstance;
					try {
						mMessenger.send(newmessage);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				// Trace: connect sends GetCurrentHashes, its reply sends GetAdvUrls, and that
				// reply starts Main.
				if(message.getData().getString("request_name").equals("GetAdvUrls")){
					launchMain();
				}
				
                break;
              
        	default:
        	
                launchMain();
        		
              	break;
            }
    	}
    }
    
    /**
     * Forwards the incoming "id" extra to Main, which hands it to the news tab.
     */
    private void launchMain(){
    	
    	Intent intent = new Intent();
    	if (getIntent() != null)
    		intent.putExtra("id", getIntent().getStringExtra("id"));
    	intent.setClass(this, Main.class);
    	startActivity(intent);
    	// Replaces the intent so a second call forwards a null id instead of repeating the first
    	// one.
    	setIntent(new Intent());
    	close();
    	
    }
 
}
