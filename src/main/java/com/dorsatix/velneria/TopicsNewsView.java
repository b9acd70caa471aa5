/*
 * Shows the articles of one topic, chosen by the "topic_id" extra, and keeps them current through
 * a bound BackgroundService reached by Messenger. Each request is a Message whose bundle carries a
 * "request_name" string, and its reply reaches IncomingHandler through replyTo, which branches on
 * msg.what and on the reply's request_name. The topic row in mParentCursor holds a server hash and
 * a local hash. When they differ, loadTopics asks for the topic's documents, and on success the
 * local hash is overwritten with the server one. articleLoader then requests full text for the
 * articles that still lack it.
 */
package com.dorsatix.velneria;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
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
import com.dorsatix.velneria.database.TopicsTable;
import com.dorsatix.velneria.helper.ImageDownloaderScroller;
import com.dorsatix.velneria.helper.ToastHelper;
import com.dorsatix.velneria.uielements.TitledListActivity;

import java.io.File;

public class TopicsNewsView extends TitledListActivity {
	private Cursor       mCursor;
	/**
	 * Single-row cursor for this topic's row in the topics table; hasUpdate and
	 * updateRubricLocalHash both read its current row.
	 */
	private Cursor       mParentCursor;
	private NewsAdapter  mAdapter;    
    /**
     * Stays null until onServiceConnected runs, so every send path either runs after connection or
     * checks it for null.
     */
    private Messenger    mMessenger;
    private int          mTopicId;    
    
    /**
     * Set as replyTo on every outgoing message, so service replies arrive in IncomingHandler on
     * the thread that built this activity.
     */
    final Messenger      mMessengerInstance = new Messenger(new IncomingHandler());
    
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {

          	mMessenger = new Messenger(service);
          	// The scroll listener needs both messengers, so it can only be installed once the
          	// service Messenger exists.
          	getListView().setOnScrollListener(new ImageDownloaderScroller(mMessengerInstance, mMessenger));
          	
           	// On first connection the topic documents are fetched when auto-update is on and the
           	// hashes differ. Otherwise the view goes straight to requesting missing full texts for
           	// the articles already stored.
           	if (ClientState.isAutoUpdate() && hasUpdate()) {
           		loadTopics();           		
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
      
      Intent rubricIntent = getIntent();      
      // getInt returns 0 if the extra is absent, and getExtras must not be null here.
      mTopicId = rubricIntent.getExtras().getInt("topic_id");  
      String name = rubricIntent.getExtras().getString("topic_name");
      if (name != null) setTitle(name);
      
      // Must run before the service can connect, because onServiceConnected calls hasUpdate, which
      // reads this cursor.
      createParentCursor();

      mCursor = getContentResolver().query(Uri.parse("content://com.ipspirates.velneria.articles/topics/"+String.valueOf(mTopicId)),  null, null, null,null);
      
      mAdapter = new NewsAdapter(this, mCursor, true, mTopicId);
      getListView().setAdapter(mAdapter);              
      
   	  // Bound through the application context, matching the unbindService call in onDestroy.
   	  getApplicationContext().bindService(new Intent(this, BackgroundService.class),
          mConnection, Context.BIND_AUTO_CREATE);
   	  
   	  super.setRefreshButton(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks the service for current hashes; the GetCurrentHashes reply then calls
			// loadTopics.
			if (mMessenger != null) sendHashesMessage();
		}   		  
   	  });
      
	}

	private void createParentCursor() {
		 // Closing the old cursor first means that re-creating it after a hash update does not
		 // leave the previous one open.
		 if (mParentCursor != null) mParentCursor.close();
	      
	     mParentCursor = getContentResolver().query(Uri.parse("content://com.ipspirates.velneria.topics"), null, 
	    		 "select * from topics where _id = "+String.valueOf(mTopicId), null,null);
	      // Moves to the only expected row so later getString calls read it.
	      mParentCursor.moveToFirst();
	}
	
	@Override
	  protected void onResume() {
	   super.onResume();
	   ClientState.setTypePageStat(ClientState.TypeActivityPage.Rubric);
	   // On the first resume mMessenger is still null, so this is skipped and the connection
	   // callback does the first load instead.
	   if (ClientState.isAutoUpdate() && mMessenger != null) loadTopics();	
	   if (mCursor != null) {
		   // Re-reads the articles so that full texts fetched while the activity was away are
		   // shown.
		   mCursor.requery();
	   }
	  }
	
	private boolean hasUpdate() {
		// Compares the server and local hash columns of the topic row; server "a1" against local
		// "a0" gives true, and equal strings give false.
		boolean hasDiffer = !mParentCursor.getString(mParentCursor.getColumnIndex(TopicsTable.rowServerId)).equals(
  			 			 		mParentCursor.getString(mParentCursor.getColumnIndex(TopicsTable.rowLocalId)));
   		return hasDiffer;
	}
	
	private boolean isNeedUpdate() {	  		
		 return hasUpdate();
   	}

	/**
	 * Copies the server hash into the local hash column for row _id = mTopicId, so the next
	 * hasUpdate call sees the two as equal.
	 */
	public void updateRubricLocalHash() {		 		
		 SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
		 ContentValues values = new ContentValues();
	     
		 values.put(TopicsTable.rowLocalId, mParentCursor.getString(
				 	mParentCursor.getColumnIndex(TopicsTable.rowServerId)));		 
     		 	
		 try {
			 db.beginTransaction();    		 
			   // Locking DatabaseHelper.class serialises this write with any other code that locks
			   // the same class.
			   synchronized (DatabaseHelper.class) {
				   db.update(TopicsTable.tableName, values, TopicsTable.rowId + " = " + String.valueOf(mTopicId), null);
			   }
			 db.setTransactionSuccessful();
		 } finally {
			 db.endTransaction();
		 }
		 db.close();
		 // Re-queries the row, because mParentCursor would otherwise keep returning the old local
		 // hash.
		 createParentCursor();
	}
	
	 private void sendHashesMessage() {
		 showProgress();
    	  Bundle b = new Bundle();
    	  b.putString("request_name", "GetCurrentHashes");
    	  Message msg = Message.obtain(null, 0, 0, 0);
    	  msg.setData(b);    	  
    	  msg.replyTo = mMessengerInstance;
          try {
        	  mMessenger.send(msg);
          } catch (RemoteException e) {
        	  e.printStackTrace();
          }
    	}
	 
	/**
	 * Progress is shown only when a request is actually sent; when the hashes match, nothing
	 * happens.
	 */
	private synchronized void loadTopics() {    			
  	  if(isNeedUpdate()) {
  		showProgress();
  		Bundle b = new Bundle();
      	b.putString("request_name", "GetDocsByRubric/" + Integer.toString(mTopicId));
      	Message msg = Message.obtain(null, 0, 0, 0);
      	msg.setData(b);    	  
      	msg.replyTo = mMessengerInstance;
          try {
        	  mMessenger.send(msg);
          } catch (RemoteException e) {
        	  e.printStackTrace();
          }
      
  	  }		
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Hands over every article id in mCursor together with the clicked one, so the document
		// screen receives the whole list.
		Utils.launchDoc(this, String.valueOf(id), mCursor);
		mAdapter.refreshBanner(false);
	}
	
	 @Override
	  public void onDestroy() {
	    super.onDestroy();
	    getApplicationContext().unbindService(mConnection);
	    mCursor.close();
	    mParentCursor.close();
	  }
	
	class IncomingHandler extends Handler {
      @Override
      public void handleMessage(Message msg) {
    	  // Replies that arrive after the activity starts finishing are dropped.
    	  if (!isFinishing()) {
   			 switch (msg.what) {                 	
                case -2:
                				// image downloaded: the tag holds the cache file name before '|'
                				String id = msg.getData().getString("request_name");
	                			if (id != null){
	                				// The tag is found only while that row's ImageView is attached
	                				// to the list; scrolled-away rows are skipped.
	                				if ( (findViewById(android.R.id.list).findViewWithTag(id)) != null) {
		                			   ((ImageView)findViewById(android.R.id.list).findViewWithTag(id)).setImageURI(
		                					   	Uri.parse( new File(Environment.getExternalStorageDirectory(),
		                					   						"Velneria_cache/"+id.split("\\|")[0]).toString()) );
		                			   }
	                				}
	                			break;
                		case -1:
                			Log.d("KOMM", "IN PROGRESS");                			
                			break;
                		case 0:
                			hideProgress();
                			Log.d("KOMM", "OK");                			
                		  	  String request_name = msg.getData().getString("request_name");
                		  	  // The order matters here. The hash is updated first so the request
                		  	  // is not repeated. The cursor is re-queried so articleLoader scans
                		  	  // the new rows. Then the adapter is told that its data changed.
                		  	  if(request_name.equals("GetDocsByRubric/" + Integer.toString(mTopicId)) ) {
                		  		  updateRubricLocalHash();
                		  		  mCursor.requery();                				              			  		  
                		  		  articleLoader();
                		  		  mAdapter.notifyDataSetChanged();      		  		  
                		  	  } else if	(request_name.equals("GetCurrentHashes")  ) {
                		  		// loadTopics re-checks hasUpdate and sends the topic request only
                		  		// if the hashes differ.
                		  		loadTopics();
                		  	  } else {                		  		                		  	  
                		  		// Other successful replies, such as GetDocsByDocIDList, are only
                		  		// logged.
                		  		Log.d("KOMM", "DOWNLOADED");
                		  	  }
                		  	  
                			break;
                		// Codes 5 and 6 close the progress indicator and show a toast built from
                		// the code.
                		case 5:
                		case 6:                		
                			hideProgress();
                			ToastHelper.showRequestError(TopicsNewsView.this, msg.what);
                			break;
                  		default:
                  			hideProgress();
                  			break;
                  } 
    	  }
      }       
	}
	private void articleLoader() {
		// Scrolls back to the top one second after loading starts.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getListView().setSelection(0);
			}
		}, 1000);
		// articles without full text are requested in batches of GROUP ids
		final int GROUP = 3;
		
		// For ids 4, 7, 9 and 12 without full text and GROUP 3, "4;7;9" is sent inside the loop
		// and "12" is sent after it.
		int gr = 0;
	  	  		  StringBuffer ids = new StringBuffer();  		 
	  	  		  if (mCursor.moveToFirst()) {
	  	  			  do {
	  	  				if (mCursor.getString(mCursor.getColumnIndex(ArticlesTable.rowFullText)) == null ) {
	  	  					if (ids.length() != 0) ids.append(";"); 
	  	  					ids.append(mCursor.getString(mCursor.getColumnIndex(ArticlesTable.rowId)));

	  	  					gr++;	  	  					
	  	  					if(gr >= GROUP) {
	  	  						sendRequestDocsDyId(ids.toString());
	  	  						ids.setLength(0);
	  	  						gr = 0;
	  	  					}
	  	  				}
	  	  			  }  while (mCursor.moveToNext());
	  	  			  
	  	  			  // Sends the final partial batch, which holds fewer than GROUP ids.
	  	  			  if (ids.length() > 0){
	  	  				  sendRequestDocsDyId(ids.toString());
	  	  			  }
	  	  		  }
		
	}
	
	/**
	 * Does nothing when the service is not yet connected, and a RemoteException is ignored, so a
	 * lost batch is not retried here.
	 */
	private void sendRequestDocsDyId(String id) {
		if (mMessenger != null) {
			Bundle b = new Bundle();
			b.putString("request_name", "GetDocsByDocIDList/" + id); 
			Message msg = Message.obtain(null, 0, 0, 0);
			msg.setData(b);    	  
			msg.replyTo = mMessengerInstance;
		      try {
		         		mMessenger.send(msg);
		      } catch (RemoteException e) {}		 		 
		}
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    
        super.onConfigurationChanged(newConfig);
        // The adapter is guarded because a configuration change can arrive before onCreate has set
        // it.
        if (mAdapter != null) mAdapter.changeBanner();
    }
}
