/*
 * Binds photo-gallery rows from a cursor into row_photos views. Each row gets a cached thumbnail,
 * HTML-decoded title and subtitle in normal or review colour, a short-format date and an item
 * count. Column indices are resolved once in the constructor and reused for every row.
 */
package com.dorsatix.velneria.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsatix.velneria.R;
import com.dorsatix.velneria.adv.NSABannerView;
import com.dorsatix.velneria.adv.NSACursorAdapter;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.PhotosTable;
import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.helper.HtmlEntities;

import java.io.File;

public class PhotosAdapter extends NSACursorAdapter {

	/**
	 * These are resolved once from the constructor's cursor, so any cursor used later must keep
	 * these columns.
	 */
	int indexPicThumb;
	int indexPicThumbUrl;
	int indexTitle;
	int indexSubtitle;
	int indexDate;
	int indexCount;
	int	isReviewId;

	public PhotosAdapter(Context context, Cursor c, boolean autoRequery) {
	super(context, c, autoRequery);
	
	indexPicThumb = c.getColumnIndex(PhotosTable.rowPicThumb);
	indexPicThumbUrl = c.getColumnIndex(ImagesTable.rowUrl);
	indexTitle = c.getColumnIndex(PhotosTable.rowTitle);
	indexSubtitle = c.getColumnIndex(PhotosTable.rowSubtitle);
	indexDate = c.getColumnIndex(PhotosTable.rowDate);
	indexCount = c.getColumnIndex(PhotosTable.rowCount);
	isReviewId = c.getColumnIndex(PhotosTable.rowIsReview);
	}

	@Override 
	public void bindView(View view, Context context, Cursor cursor) {
	ImageView icon = (ImageView) view.findViewById(R.id.icon);
	TextView  title = (TextView) view.findViewById(R.id.photo_title);
	TextView  subtitle = (TextView) view.findViewById(R.id.photo_subtitle);
	TextView  date = (TextView) view.findViewById(R.id.photo_date);
	TextView  count = (TextView) view.findViewById(R.id.photo_count);
	// The cache file is named only by the thumbnail id, so an id of 0 looks for Velneria_cache/0.
	File file = new File(Environment.getExternalStorageDirectory(),"Velneria_cache/"+String.valueOf(cursor.getInt(indexPicThumb)));	
	
	if(icon!=null){
		// The placeholder is set first so a recycled row never keeps the previous photo when no
		// cached file exists. If the file exists, it then replaces the placeholder by URI.
		NSABannerView.unbindDrawables(icon);
		icon.setImageResource(R.drawable.nothumbnail);
		
		if(file.exists())
		icon.setImageURI(Uri.parse(file.toString()));
		
		// Tag is "imageId|url" for the image loader
		if(cursor.getInt(indexPicThumb)!=0)icon.setTag(String.valueOf(cursor.getInt(indexPicThumb)) + "|" + cursor.getString(indexPicThumbUrl));
		else icon.setTag("0|0");
	}

	// Only a review value of exactly 1 selects the review colour; every other value gives opaque
	// black.
	boolean useAlternativeColor = cursor.getInt(isReviewId) == 1;
	
	// Each view is null-checked, so a layout missing any of them still binds the rest.
	if(title!=null){
	title.setText(HtmlEntities.decode(cursor.getString(indexTitle)));
	title.setTextColor(useAlternativeColor ? context.getResources().getColor(R.color.review_article) : 
		0xFF000000);
	}
	if(subtitle!=null){
		subtitle.setText(HtmlEntities.decode(cursor.getString(indexSubtitle)));
		subtitle.setTextColor(useAlternativeColor ? context.getResources().getColor(R.color.review_article) : 
			0xFF000000);
	}
	if(date!=null)date.setText(DateTimeHelper.getStringSMALLDateFormat(cursor.getString(indexDate)));
	if(count!=null)count.setText(String.valueOf(cursor.getInt(indexCount)));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	// The view is inflated without attaching it to the parent; the adapter then fills it through
	// bindView.
	LayoutInflater inflater = LayoutInflater.from(context);
	View view = inflater.inflate(R.layout.row_photos, parent, false);
	
	return view;
	}

}
