package com.dorsatix.velneria.helper;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.AbsListView;

import com.dorsatix.velneria.R;
import com.dorsatix.velneria.core.BackgroundService;

/**
 * When scrolling is idle, asks the service on mOutgoing to load each visible icon. It sends
 * message what -2 with "request_name" set to the icon's tag, and replies go to mIncoming.
 */
public class ImageDownloaderScroller implements AbsListView.OnScrollListener
{
	private Messenger mIncoming, mOutgoing;
	private int visibleItemCount = 0;
	private int scrollState = SCROLL_STATE_IDLE;
	
	public ImageDownloaderScroller(Messenger incoming, Messenger outgoing)
	{
		this.mIncoming = incoming;
		this.mOutgoing = outgoing;
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		Log.d("SCROLLED TO: ", String.valueOf(firstVisibleItem)+" - "+String.valueOf(visibleItemCount));
		
		// The first non-zero count is only recorded and sends nothing. Later calls send only in
		// state 0, the idle state.
		if(this.visibleItemCount == 0  && visibleItemCount != 0)
			this.visibleItemCount = visibleItemCount;
		else
		{
			this.visibleItemCount = visibleItemCount;
			if(scrollState == SCROLL_STATE_IDLE) 
			{
				// getChildAt counts visible children from 0, so i covers exactly the rows on
				// screen.
				for(int i = 0; i < visibleItemCount; i++)
					if(view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.icon) != null
							&& view.getChildAt(i).findViewById(R.id.icon).getTag() != null)
					{
						// Create a Bundle object and add the data we would like to send 
						Bundle data = new Bundle();
						// Icon tags must be Strings, or this cast throws.
						data.putString("request_name", (String) view.getChildAt(i).findViewById(R.id.icon).getTag()); 
						// Create a new message with the appropriate bundle
						Message respond = Message.obtain(null, BackgroundService.PICTURE, 0, 0); 
						respond.setData(data); 
						// Replies go to the incoming messenger
						respond.replyTo = mIncoming;
						try
						{
							// send the message
							mOutgoing.send(respond);
						}
						catch (RemoteException e)
						{
							e.printStackTrace();
						}
					}
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scroll_state)
	{  
		Log.d("SCROLL STATE", String.valueOf(scroll_state));
		scrollState = scroll_state;
		// The state is stored first, so this test depends only on the new state being idle.
		if(scroll_state == SCROLL_STATE_IDLE && scrollState == SCROLL_STATE_IDLE)
		{
			for(int i = 0; i < visibleItemCount; i++)
			{
				if(view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.icon) != null
						&& view.getChildAt(i).findViewById(R.id.icon).getTag() != null)
				{
					// Create a Bundle object and add the data we would like to send 
					Bundle data = new Bundle();
					data.putString("request_name", (String) view.getChildAt(i).findViewById(R.id.icon).getTag()); 
					// Create a new message with the appropriate bundle
					Message respond = Message.obtain(null, BackgroundService.PICTURE, 0, 0); 
					respond.setData(data); 
					// Replies go to the incoming messenger
					respond.replyTo = mIncoming;
					try
					{
						// send the message
						mOutgoing.send(respond);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
}
