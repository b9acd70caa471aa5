/*
 * Content provider whose only working operation is openFile, which returns a read-only descriptor
 * for a cached image identified by the numeric last path segment. The file is taken from a cache
 * folder on external storage when present. Otherwise the image URL is looked up through
 * ImagesProvider and downloaded with ImageDownloaderHelper before the file is opened. The other
 * operations return null or 0.
 */
package com.dorsatix.velneria.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.providers.ImagesProvider;

import java.io.File;
import java.io.FileNotFoundException;

public class UriImageDownloader extends ContentProvider {

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		Log.e("uri = ", uri.toString());
		// A last segment that is not a number makes Integer.valueOf throw NumberFormatException.
		// Example: a URI ending in /42 maps to Velneria_cache/42.
		int imageId = Integer.valueOf(uri.getLastPathSegment());
		ParcelFileDescriptor descr = null;
		File imageFile = new File(Environment.getExternalStorageDirectory(), 
				"Velneria_cache/" + String.valueOf(imageId));
		if (imageFile.exists())
			descr = ParcelFileDescriptor.open(imageFile, ParcelFileDescriptor.MODE_READ_ONLY);
		else {
			Cursor cursor = getContext().getContentResolver().query(ImagesProvider.CONTENT_URI, 
									new String[] {ImagesTable.rowId, ImagesTable.rowUrl}, 
									ImagesTable.rowId + " = "+ String.valueOf(imageId), 
									null, null);
			// When no image row has this id, null is returned.
			if (cursor.moveToFirst()) {
				ImageDownloaderHelper idh = new ImageDownloaderHelper(imageId, 
						cursor.getString(cursor.getColumnIndex(ImagesTable.rowUrl)));
				// The cursor is closed before the download, so it is not held open during the
				// network transfer.
				cursor.close();
				// A failed download also leaves descr null.
				if (idh.downloadImage()) {
					descr = ParcelFileDescriptor.open(idh.imageFile, ParcelFileDescriptor.MODE_READ_ONLY);
				}
			}
			else
				cursor.close();
		}
		return descr;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
}
