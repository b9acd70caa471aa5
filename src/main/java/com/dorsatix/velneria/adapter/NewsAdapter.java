/*
 * Binds article rows from a cursor into row_news views: an icon, HTML-decoded title and subtitle,
 * a formatted date, and a colour that marks reviews. The constructor resolves the column indices
 * and a rubric-to-drawable table once, and bindView reads each row through them. Icons come from a
 * cache file on external storage named by image id; without one, a rubric drawable or a
 * placeholder is shown. Each icon is also tagged "imageId|url" for an image loader.
 */
package com.dorsatix.velneria.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsatix.velneria.R;
import com.dorsatix.velneria.adv.NSABannerView;
import com.dorsatix.velneria.adv.NSACursorAdapter;
import com.dorsatix.velneria.database.ArticlesTable;
import com.dorsatix.velneria.database.TopicsTable;
import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.helper.HtmlEntities;

import java.io.File;
import java.util.HashMap;

public class NewsAdapter extends NSACursorAdapter {

		/**
		 * Maps rubric ids 2 to 9 to bundled topic drawables. It is used only for rows with no
		 * thumbnail and no cached file.
		 */
		private HashMap<Integer, Integer> map;
		private Integer tempImg;
		
		/**
		 * These indices are resolved once from the constructor's cursor, so any cursor used later
		 * must keep the same columns.
		 */
		int rowPublishingId;
		int indexDate;
		int indexImgBig;
		int indexPicThumbnail;
		int indexPicThumbnailUrl;
		int indexImgBigUrl;
		int indexSubtitle;
		int indexTitle;
		int	rubricId;
		int	isReviewId;
		Context context;

		public NewsAdapter(Context context, Cursor c, boolean autoRequery) {
		this(context,c,autoRequery,0);
	}
	
	public NewsAdapter(Context context, Cursor c, boolean autoRequery,int idParent){	
	super(context, c, autoRequery,idParent);
	this.context = context; 
	rowPublishingId = c.getColumnIndex(ArticlesTable.rowPublishingId);
	indexDate = c.getColumnIndex(ArticlesTable.rowDate);
	indexImgBig = c.getColumnIndex(TopicsTable.rowImgBig);
	indexPicThumbnail = c.getColumnIndex(ArticlesTable.rowPicThumbnail);
	// The URL columns are looked up by the literal aliases url1 and url2, so the cursor's query
	// must name them exactly that way.
	indexPicThumbnailUrl = c.getColumnIndex("url1");
	indexImgBigUrl = c.getColumnIndex("url2");
	indexSubtitle = c.getColumnIndex(ArticlesTable.rowSubtitle);
	indexTitle = c.getColumnIndex(ArticlesTable.rowTitle);
	rubricId = c.getColumnIndex(ArticlesTable.rowRubricId);
	isReviewId = c.getColumnIndex(ArticlesTable.rowIsReview);
	 initMap(context);
	}

	private void initMap(Context ctx){
		    map = new HashMap<Integer, Integer>();
	        map.put(2, R.drawable.topic_politica);
	        map.put(3, R.drawable.topic_economika);
	        map.put(4, R.drawable.topic_bissnes);
	        map.put(5, R.drawable.topic_vmire);
	        map.put(6, R.drawable.topic_proish);
	        map.put(7, R.drawable.topic_obhestvo);
	        map.put(8, R.drawable.topic_kultura);
	        map.put(9, R.drawable.topic_sport);
	}

	@Override 
	public void bindView(View view, Context context, Cursor cursor) {
		
		// Cached image: the thumbnail if there is one, otherwise the big image
		File file;
		// A thumbnail id of 0 means there is no thumbnail. For example, thumbnail 0 and big image
		// 1234 give Velneria_cache/1234 under external storage.
		if(cursor.getInt(indexPicThumbnail)==0){
			file = new File(Environment.getExternalStorageDirectory(),"Velneria_cache/"+String.valueOf(cursor.getInt(indexImgBig)));
		}else{
			file = new File(Environment.getExternalStorageDirectory(),"Velneria_cache/"+String.valueOf(cursor.getInt(indexPicThumbnail)));	
		}
		ImageView topicIcon = (ImageView) view.findViewById(R.id.icon);
	if(topicIcon!=null){
		if (file.exists()) {
			NSABannerView.unbindDrawables(topicIcon);
			topicIcon.setImageBitmap(BitmapFactory.decodeFile(file.toString()));
		} else {
			// Without a cached file, a rubric found in the map shows its topic drawable only if
			// the row has no thumbnail. A row whose thumbnail is not cached yet gets the
			// placeholder instead.
			if((tempImg = map.get(cursor.getInt(rubricId)))!=null&&cursor.getInt(indexPicThumbnail)==0){
				topicIcon.setImageResource(tempImg);
			}else{
				topicIcon.setImageResource(R.drawable.nothumbnail);	
			}
		}
			
		// Tag is "imageId|url" for the image loader
		if(cursor.getInt(indexPicThumbnail)!=0)topicIcon.setTag(String.valueOf(cursor.getInt(indexPicThumbnail)) + "|" + cursor.getString(indexPicThumbnailUrl));
		else{			
				// The tag follows the same order as the file choice: thumbnail, then big image,
				// then "0|0" when both ids are 0. It is set whether or not the file exists.
				if(cursor.getInt(indexImgBig)!=0){
					topicIcon.setTag(String.valueOf(cursor.getInt(indexImgBig)) + "|" + cursor.getString(indexImgBigUrl));
				}else{
					topicIcon.setTag("0|0");
				}				
		}
	}
	
	// Only a review value of exactly 1 selects the review colour; every other value gives opaque
	// black.
	boolean useAlternativeColor = cursor.getInt(isReviewId) == 1;
		
	TextView title = (TextView) view.findViewById(R.id.article_title);
	TextView subTitle = (TextView) view.findViewById(R.id.article_subtitle);
	
	title.setText(HtmlEntities.decode(cursor.getString(indexTitle)));
	subTitle.setText(HtmlEntities.decode(cursor.getString(indexSubtitle)));
	
	// getColumnIndex returns -1 when the cursor lacks the column. Such cursors use 0 here and
	// always get the short date format.
	int publishingId = (rowPublishingId == -1 ? 0 : cursor.getInt(rowPublishingId));
	
	// These three publishing ids get the device date format; every other id gets the short format.
	if (publishingId == 57 || publishingId == 86
			|| publishingId == 210) {
		((TextView) view.findViewById(R.id.article_date))
		.setText(DateTimeHelper.getStringDataDevice(cursor
				.getString(indexDate)));
	} else {
		((TextView) view.findViewById(R.id.article_date))
				.setText(DateTimeHelper.getStringSMALLDateFormat(cursor
						.getString(indexDate)));
	}
	
	title.setTextColor(useAlternativeColor ? context.getResources().getColor(R.color.review_article) : 
		0xFF000000);
	subTitle.setTextColor(useAlternativeColor ? context.getResources().getColor(R.color.review_article) : 
		0xFF000000);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	LayoutInflater inflater = LayoutInflater.from(context);
	View view = inflater.inflate(R.layout.row_news, parent, false);
	
	
	return view;
	}

}
