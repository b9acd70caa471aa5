/*
 * Binds topic rows into row_topic views with a name and an icon. The icon comes from a cached file
 * on external storage named by the row's image id. Without that file, the nested enum supplies a
 * bundled drawable for ids 2 to 9, but only while the row's image timestamp equals the enum's.
 * Otherwise the icon shows a placeholder and is tagged "imageId|url" for an image loader.
 */
package com.dorsatix.velneria.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsatix.velneria.R;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.TopicsTable;

import java.io.File;

public class TopicsAdapter extends CursorAdapter {

	/**
	 * These are resolved once from the constructor's cursor, so any cursor used later must keep
	 * these columns.
	 */
	private int rowImg;
	private int rowName;
	private int rowImgUrl;
	private int rowId;
	private int rowTimeStamp;

	public TopicsAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);

		rowImg = c.getColumnIndex(TopicsTable.rowImg);
		rowName = c.getColumnIndex(TopicsTable.rowName);
		rowImgUrl = c.getColumnIndex(ImagesTable.rowUrl);
		rowId = c.getColumnIndex(TopicsTable.rowId);
		rowTimeStamp = c.getColumnIndex(TopicsTable.rowImgTimestamp);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int topicIconId = cursor.getInt(rowImg);
		int localRowId = cursor.getInt(rowId);
		String timeStamp = cursor.getString(rowTimeStamp);
		// A value of -1 means no bundled image applies, matching the default in
		// getTopicImgResourse.
		int defImg = -1;
		
		// Returns null for ids outside 2 to 9, which skips the timestamp check below.
		Topics mCurrentTopic = Topics.valueOfId(localRowId);
		
		// The bundled image is valid only while the timestamp matches
		if (mCurrentTopic != null && timeStamp.equals(mCurrentTopic.getTopicImgTimeStamp())){
			defImg = mCurrentTopic.getTopicImgResourse();
		}		
		File file = new File(Environment.getExternalStorageDirectory(),
				"Velneria_cache/" + String.valueOf(topicIconId));
	
		ImageView topicIcon = (ImageView) view.findViewById(R.id.icon);
    
		if (topicIcon != null) {
			// A cached file takes precedence over the bundled drawable even when the timestamps
			// match.
			if (file.exists()) {
				Log.d("KOMM","using load resourse topic:" + mCurrentTopic);
				topicIcon.setImageURI(Uri.parse(file.toString()));
			} else {
				if (defImg != -1) {
					Log.d("KOMM","using default resourse topic:" + mCurrentTopic.name());
					topicIcon.setImageResource(defImg); // image not found use imege by default from resurse
				} else {
					// Only this branch sets the tag, so rows shown from the cache or from a
					// bundled drawable get no loader tag here.
					topicIcon.setTag(String.valueOf(topicIconId)
							+ "|" + cursor.getString(rowImgUrl));
					topicIcon.setImageResource(R.drawable.nothumbnail);// image not found as well and timestamp not matches use empty imege
					Log.d("KOMM","change timestamp topics:" + mCurrentTopic);
				}
			}
		}
		((TextView) view.findViewById(R.id.topic_name)).setText(cursor
				.getString(rowName));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The view is inflated without attaching it to the parent; the adapter then fills it
		// through bindView.
		View v = inflater.inflate(R.layout.row_topic, parent, false);

		return v;
	}
	
	/**
	 * Maps topic ids to bundled drawables and to the image timestamp that those drawables
	 * correspond to.
	 */
	private enum Topics {
		
		POLITIKA,EKONOMIKA,BUSSINES,MIR,PROIS,OBSCH,KULTURA,SPORT;
			
		/**
		 * Every constant has a case, so the -1 default is never returned for any current value.
		 */
		public int getTopicImgResourse() {
			int resourseImg = -1;
			
			switch (this) {
				case POLITIKA:	resourseImg = R.drawable.topic_politica;
								break;
				case EKONOMIKA:	resourseImg = R.drawable.topic_economika;
								break;
				case BUSSINES:	resourseImg = R.drawable.topic_bissnes;
								break;
				case MIR:		resourseImg = R.drawable.topic_vmire;
								break;
				case PROIS:		resourseImg = R.drawable.topic_proish;
								break;
				case OBSCH:		resourseImg = R.drawable.topic_obhestvo;
								break;
				case KULTURA:	resourseImg = R.drawable.topic_kultura;
								break;
				case SPORT:		resourseImg = R.drawable.topic_sport;
								break;
				default :		break;
			}
			return resourseImg;
		}
		
		/**
		 * All eight constants return the same string, which bindView compares with equals against
		 * the row's timestamp column.
		 */
		public String getTopicImgTimeStamp() {
			String topicTimeStamp = null;
			
			switch (this) {
				case POLITIKA:	topicTimeStamp = "737374563";
								break;
				case EKONOMIKA:	topicTimeStamp = "737374563";
								break;
				case BUSSINES:	topicTimeStamp = "737374563";
								break;
				case MIR:		topicTimeStamp = "737374563";
								break;
				case PROIS:		topicTimeStamp = "737374563";
								break;
				case OBSCH:		topicTimeStamp = "737374563";
								break;
				case KULTURA:	topicTimeStamp = "737374563";
								break;
				case SPORT:		topicTimeStamp = "737374563";
								break;
				default :		break;
			}
			return topicTimeStamp;
		}
		
		/**
		 * Ids 2 to 9 map to the constants in declaration order, so 5 gives MIR; any other id gives
		 * null.
		 */
		public static Topics valueOfId(int id) {
			Topics ctopic = null;
			switch (id) {
				case  2:	ctopic = Topics.POLITIKA;
							break;
				case  3:	ctopic = Topics.EKONOMIKA;
							break;
				case  4:	ctopic = Topics.BUSSINES;
							break;
				case  5:	ctopic = Topics.MIR;
							break;
				case  6:	ctopic = Topics.PROIS;
							break;
				case  7:	ctopic = Topics.OBSCH;
							break;
				case  8: 	ctopic = Topics.KULTURA;
							break;
				case  9: 	ctopic = Topics.SPORT;
							break;
				default :	break;
			}
			return ctopic;
		}
		
	}

}
