/*
 * Binds gallery image rows into row_gallery: owner, comment and title text, plus a cached image
 * from the Velneria_cache folder on external storage. The progress view and the icon each get an
 * "id|url" tag. Column indexes are looked up once in the constructor from the first cursor and
 * reused for every bind, so any cursor bound later must share that column layout.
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
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.PhotosTable;

import java.io.File;

public class GalleryAdapter extends CursorAdapter {

	/**
	 * These are indexes into the constructor's cursor; getColumnIndex gives -1 for a column that
	 * is absent.
	 */
	private int indexRowOwner;
	private int indexRowComments;
	private int indexRowTitle;
	private int indexRowPic;
	private int indexRowPicUrl;

	public GalleryAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		indexRowOwner = c.getColumnIndex(PhotosTable.rowOwner);
		indexRowComments = c.getColumnIndex(PhotosTable.rowComment);
		indexRowTitle = c.getColumnIndex(PhotosTable.rowTitle);
		indexRowPic = c.getColumnIndex(PhotosTable.rowPic512);
		indexRowPicUrl = c.getColumnIndex(ImagesTable.rowUrl);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView)view.findViewById(R.id.gallery_owner)).setText(cursor.getString(indexRowOwner));
		((TextView)view.findViewById(R.id.gallery_comment)).setText(cursor.getString(indexRowComments));
		((TextView)view.findViewById(R.id.gallery_hint)).setText(cursor.getString(indexRowTitle));
		((TextView)view.findViewById(R.id.gallery_progress)).setTag("progress_"+cursor.getString(indexRowPic)+"|"+cursor.getString(indexRowPicUrl));
		File image = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/"+String.valueOf(cursor.getInt(indexRowPic)));
		// Without a cached file the drawable is cleared, so a recycled row does not keep another
		// row's image.
		if(image.exists()) {
			((ImageView) view.findViewById(R.id.icon)).setImageURI(Uri.parse(new File(Environment.getExternalStorageDirectory(), "Velneria_cache/"+String.valueOf(cursor.getInt(indexRowPic))).toString()));
		} else {
			((ImageView) view.findViewById(R.id.icon)).setImageDrawable(null);
		}
		((ImageView) view.findViewById(R.id.icon)).setTag(cursor.getString(indexRowPic)+"|"+cursor.getString(indexRowPicUrl));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.row_gallery, parent, false);
		return view;
	}
}
