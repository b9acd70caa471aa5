/*
 * Lists the topics and opens TopicsNewsView for the topic that is tapped. It binds
 * BackgroundService and sends a "GetRubrics" request whenever VersionTracker reports that the
 * stored rubrics hash differs from the server's. Replies come back to IncomingHandler through
 * replyTo. A successful GetRubrics reply sets the local hash to the server hash, re-queries the
 * topics cursor and scrolls to the top after one second. A GetCurrentHashes reply runs the same
 * hash check again.
 */
package com.dorsatix.velneria;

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
import android.widget.ImageView;
import android.widget.ListView;

import com.dorsatix.velneria.adapter.TopicsAdapter;
import com.dorsatix.velneria.core.BackgroundService;
import com.dorsatix.velneria.database.TopicsTable;
import com.dorsatix.velneria.helper.ImageDownloaderScroller;
import com.dorsatix.velneria.helper.ToastHelper;
import com.dorsatix.velneria.helper.VersionTracker;
import com.dorsatix.velneria.providers.TopicsProvider;
import com.dorsatix.velneria.uielements.TitledListActivity;

import java.io.File;

public class TopicsView extends TitledListActivity {
	
	/**
	 * Holds the local and server rubrics hashes. Reads follow openRead, and writes go openWrite,
	 * set, then commit.
	 */
	private VersionTracker mVersionTracker;	
	private Cursor      mCursor;
	private TopicsAdapter mAdapter;
	
    private Messenger   mMessenger;
    /**
     * The reply target for every request, so service answers reach IncomingHandler.
     */
    final Messenger mMessengerInstance = new Messenger(new IncomingHandler());
	    
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
          	mMessenger = new Messenger(service);
          	getListView().setOnScrollListener(new ImageDownloaderScroller(mMessengerInstance, mMessenger));          		        			
          	// The first rubrics check runs here rather than in onCreate, because mMessenger is
          	// null until now.
          	loadTopics();
        }
        public void onServiceDisconnected(ComponentName className) {
        }
    };

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVersionTracker = new VersionTracker(this);
        setContentView(R.layout.list_issue);  
        setTitle(R.string.title_topics);        
        
        // Managed cursor over the topics table, using the selection built by TopicsProvider.
        mCursor = managedQuery(Uri.parse("content://com.ipspirates.velneria.topics"), null, TopicsProvider.getSelectSQLRequest(), null,null);        
        
		mAdapter = new TopicsAdapter(this, mCursor, true);
        setListAdapter(mAdapter);        
       
        getApplicationContext().bindService(new Intent(this, BackgroundService.class),
            mConnection, Context.BIND_AUTO_CREATE);
        getListView().setSelection(0);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions the cursor on the tapped row so the column reads below describe that topic.
		mCursor.moveToPosition(position);
		boolean hasDiffer = false;
		
		// hasDiffer is true when the row's server and local hashes are not equal strings.
		if (!mCursor.getString(mCursor.getColumnIndex(TopicsTable.rowServerId)).equals(
  			 mCursor.getString(mCursor.getColumnIndex(TopicsTable.rowLocalId)))) hasDiffer = true;
		super.onListItemClick(l, v, position, id);
		
		Intent rubricIntent = new Intent();
		rubricIntent.setClass(this, TopicsNewsView.class);
		// Passed as an int because TopicsNewsView reads it with getInt.
		rubricIntent.putExtra("topic_id", (int)id);
		rubricIntent.putExtra("update", hasDiffer);
		rubricIntent.putExtra("current_rubric", mCursor.getString(mCursor.getColumnIndex(TopicsTable.rowServerId)));
		// TopicsNewsView uses this as its title when it is not null.
		rubricIntent.putExtra("topic_name", mCursor.getString(mCursor.getColumnIndex(TopicsTable.rowName)));
		startActivity(rubricIntent);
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
	   // Skipped before connection; onServiceConnected covers the first check.
	   if (ClientState.isAutoUpdate() && mMessenger != null) loadTopics();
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
	 
	 private void updateHash() {		 		
		 mVersionTracker.openWrite();
		 // Once the local hash equals the server hash, rubricsHashDiffer stops triggering
		 // GetRubrics until the server hash changes.
		 mVersionTracker.setLocalRubricsHash(mVersionTracker.getServerRubricsHash());    		 
		 mVersionTracker.commit();
	}
	
	 private synchronized  void loadTopics() {    	
		 	// openRead comes first so the hash comparison reads current values.
		 	mVersionTracker.openRead();
     	  // Progress and the request happen only when the hashes differ; otherwise the call has no
     	  // effect.
     	  if(mVersionTracker.rubricsHashDiffer()) { 
     		showProgress();
     		Bundle b = new Bundle();
         	b.putString("request_name", "GetRubrics");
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
	 
class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
           // Replies arriving after the activity starts finishing are ignored.
           if (!isFinishing()) {
   			 switch (msg.what) {                 	
                      	case -2:
                      				// image downloaded: the tag holds the cache file name before '|'
                      				String id = msg.getData().getString("request_name");
	                      			if (id != null){
	                      				// Only a row still attached to the list carries the tag,
	                      				// so images for rows scrolled off screen are skipped.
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
                      			Log.d("KOMM", "OK");
                      			hideProgress();
                      		  	  String request_name = msg.getData().getString("request_name");
                      		  	  // The hash is updated before the re-query so a later loadTopics
                      		  	  // does not request the rubrics again.
                      		  	  if(request_name.equals("GetRubrics")) {
                      		  		  updateHash();
                      		  		  mCursor.requery();                				              			  		  
                      		  		 mAdapter.notifyDataSetChanged();
                      		  		new Handler().postDelayed(new Runnable() {
								
										@Override
										public void run() {
											getListView().setSelection(0);
										}
									}, 1000);				  
                      		  	  } else if	(request_name.equals("GetCurrentHashes")  ) {
                      		  		// Re-runs the hash comparison against the hashes the service
                      		  		// has just fetched.
                      		  		loadTopics();
                      		  	  } else {
                      		  		Log.d("KOMM", "DOWNLOADED");
                      		  	  }				  

                      		  break;
                      		// Codes 5 and 6 are request errors reported to the user by toast; any
                      		// other code only hides progress.
                      		case 5:
                      		case 6:                      			
                      			hideProgress();
                      			ToastHelper.showRequestError(TopicsView.this, msg.what);
                      			break;
                      		default:
                      			hideProgress();
                      			break;
                      } 
           }
        }             	 
}	 
}
