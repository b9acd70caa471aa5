/*
 * Binds favourite rows into the row_photos layout, where each row is either an article or a photo
 * gallery. bindView picks one of two fill methods: fillArticle reads article columns and
 * fillGalleryItem reads gallery columns. Both write title, subTitle and date into shared fields,
 * which bindView then puts on the text views. A gallery flagged to show as an article triggers a
 * second provider query by gallery id, so one row can draw on two cursors. Thumbnails come from
 * files named by image id in the Velneria_cache folder on external storage, and the icon tag holds
 * "id|url", or "0|0" when there is no image id.
 */
package com.dorsatix.velneria.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsatix.velneria.R;
import com.dorsatix.velneria.database.ArticlesTable;
import com.dorsatix.velneria.database.PhotosTable;
import com.dorsatix.velneria.database.TopicsTable;
import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.providers.ArticlesProvider;

import java.io.File;

public class FavouritesAdapter extends CursorAdapter {
	/**
	 * These are written by fillArticle or fillGalleryItem during each bindView and read at its
	 * end, so they hold only the current row's values. Every path through bindView calls one fill
	 * method before the fields are read.
	 */
	String title, subTitle, date;

	public FavouritesAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView titleView = (TextView) view.findViewById(R.id.photo_title);
		TextView subTitleView = (TextView) view.findViewById(R.id.photo_subtitle);
		TextView dateView = (TextView) view.findViewById(R.id.photo_date);
		TextView countView = (TextView) view.findViewById(R.id.photo_count);

		// This stays 0 only when the row's own count column is 0. Otherwise the count is read from
		// the row and kept even when a matching article is drawn instead of the gallery.
		int rowCount = 0;
		// A count of 0 marks the row itself as an article, so it is filled from this cursor with
		// the count view hidden.
		if (cursor.getInt(cursor.getColumnIndex(PhotosTable.rowCount)) == 0) {
			fillArticle(cursor, icon, countView, true);
		} else {
			int isArticle = cursor.getInt(cursor
					.getColumnIndex(PhotosTable.rowIsShowAsArticles));
			rowCount = cursor.getInt(cursor
					.getColumnIndex(PhotosTable.rowCount));

			// A flag of 1 means the gallery should appear as its article: look the article up by
			// gallery id, and fall back to the gallery's own fields if none is found.
			if (isArticle == 1) {
				// искать статью
				int galleryId = cursor.getInt(cursor
						.getColumnIndex(PhotosTable.rowGalleryId));

				// The whole statement goes in the selection slot of a query on the provider's
				// "raw" path, with no projection or arguments; the gallery id is an int taken from
				// the cursor.
				String query = "select * from articles where gallery_id = "
						+ galleryId;
				Cursor mCursor = context.getContentResolver().query(
						Uri.withAppendedPath(ArticlesProvider.CONTENT_URI,
								"raw"), null, query, null, null);

				// Only the first matching article is used, and its count view keeps its current
				// visibility because hideCount is false.
				if (mCursor != null && mCursor.moveToFirst()) {
					fillArticle(mCursor, icon, countView, false);
				} else {
					rowCount = fillGalleryItem(cursor, icon, countView);
				}
				// Closing here is done after fillArticle has already copied what it needs into the
				// fields and the icon.
				if (mCursor != null) {
					mCursor.close();
				}

			} else {
				rowCount = fillGalleryItem(cursor, icon, countView);
				
			}
		}

		// Text is set last because the fill methods only store values in fields; the date is
		// formatted by DateTimeHelper.getString for display.
		titleView.setText(title);
		subTitleView.setText(subTitle);
		dateView.setText(DateTimeHelper.getString(date));
		countView.setText(String.valueOf(rowCount));
	}

	/**
	 * Fills the icon and the shared text fields from a gallery row and returns that row's count
	 * column. It also makes the count view visible, undoing a hide left on a recycled view by an
	 * article row.
	 */
	private int fillGalleryItem(Cursor cursor, ImageView icon,
			TextView countView) {
		int rowCount;
		int pic512 = cursor.getInt(cursor
				.getColumnIndex(ArticlesTable.rowPicThumbnail));
		File image = new File(Environment.getExternalStorageDirectory(),
				"Velneria_cache/"
						+ String.valueOf(pic512));
		title = cursor.getString(cursor.getColumnIndex(PhotosTable.rowTitle));
		subTitle = cursor.getString(cursor
				.getColumnIndex(PhotosTable.rowSubtitle));
		date = cursor.getString(cursor.getColumnIndex(PhotosTable.rowDate));
		rowCount = cursor
				.getInt(cursor.getColumnIndex(PhotosTable.rowCount));

		// The placeholder is set first so a recycled view never keeps the previous row's image
		// when no cached file exists.
		icon.setImageResource(R.drawable.nothumbnail);
		if (image.exists()) {
			icon.setImageURI(Uri.parse(image.toString()));
		}

		// Image id 0 means no picture and gives the tag "0|0"; otherwise the tag is "id|url1", for
		// example id 42 with url1 "x" gives "42|x".
		if (pic512 != 0) {
			icon.setTag(String.valueOf(pic512)
					+ "|"
					+ cursor.getString(cursor
							.getColumnIndex("url1")));
		} else {
			icon.setTag("0|0");
		}
		countView.setVisibility(View.VISIBLE);
		return rowCount;
	}

	/**
	 * Fills the icon and the shared text fields from an article row. When the article has no
	 * thumbnail id, the topic's big image id names the cached file instead.
	 */
	private void fillArticle(Cursor cursor, ImageView icon,
			TextView countView, boolean hideCount) {
		int pic512 = cursor.getInt(cursor
				.getColumnIndex(ArticlesTable.rowPicThumbnail));
		title = cursor.getString(cursor.getColumnIndex(ArticlesTable.rowTitle));
		subTitle = cursor.getString(cursor
				.getColumnIndex(ArticlesTable.rowSubtitle));
		date = cursor.getString(cursor.getColumnIndex(ArticlesTable.rowDate));

		if (pic512 == 0) {
			pic512 = cursor.getInt(cursor
					.getColumnIndex(TopicsTable.rowImgBig));
		}
		File image = new File(Environment.getExternalStorageDirectory(),
				"Velneria_cache/" + String.valueOf(pic512));
		icon.setImageResource(R.drawable.nothumbnail);
		if (image.exists())
			icon.setImageURI(Uri.parse(image.toString()));
		
		// The tag prefers the thumbnail id with url1, then the big image id with url2.
		// getColumnIndexOrThrow throws when a column is missing, and any exception leaves the tag
		// as "0|0".
		try {
			if (cursor.getInt(cursor
					.getColumnIndex(ArticlesTable.rowPicThumbnail)) != 0) {
				icon.setTag(String.valueOf(cursor.getInt(cursor
						.getColumnIndex(ArticlesTable.rowPicThumbnail)))
						+ "|"
						+ cursor.getString(cursor
								.getColumnIndex("url1")));
			} else {
				if (cursor.getInt(cursor
                    .getColumnIndexOrThrow(TopicsTable.rowImgBig)) != 0) {
    				icon.setTag(String.valueOf(cursor.getInt(cursor
                        .getColumnIndexOrThrow(TopicsTable.rowImgBig)))
                        + "|"
                        + cursor.getString(cursor
                                .getColumnIndexOrThrow("url2")));
    				
				} else {
					icon.setTag("0|0");
				}
			}
		} catch (Exception e) {
			icon.setTag("0|0");
		}
		
		// Only the row-is-article path hides the count; the gallery-shown-as-article path leaves
		// its visibility as it is.
		if (hideCount)
			countView.setVisibility(View.INVISIBLE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.row_photos, parent, false);
		return view;
	}
}
