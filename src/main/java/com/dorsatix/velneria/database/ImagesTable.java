/*
 * Stores image URLs in the images table and hands out their row ids, which name the PNG files
 * under Velneria_cache. The URL lookups return the existing id for a known URL or insert a new
 * row, either on a SQLiteDatabase or through ImagesProvider. By default they also delete the
 * cached file for that id. The bitmap overload gets an id this way and then writes the PNG. A
 * static needRemove flag, shared by all callers, lets one call keep the cached file.
 */
package com.dorsatix.velneria.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;

import com.dorsatix.velneria.providers.ImagesProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Maps an image URL to an id. The id is also the file name in Velneria_cache.
 */
public class ImagesTable {
	public static String tableName = "images";
	public static String rowId = BaseColumns._ID;
	public static String rowDone = "done";
	public static String rowUrl = "url";
	
	/**
	 * Every branch of the URL lookups sets this back to true, so a false passed through an
	 * overload lasts for one call only. Concurrent callers share this single value.
	 */
	private static boolean needRemove = true;
	public static String createSQLStatement() {
		StringBuffer result = new StringBuffer();
		result.append("CREATE TABLE ");
		result.append(tableName);
		result.append(" (");
		// AUTOINCREMENT stops SQLite from reusing the id of a deleted row, so a new URL never
		// takes over the file name of an earlier image.
		result.append(rowId); result.append(" integer PRIMARY KEY AUTOINCREMENT, ");
		result.append(rowDone); result.append(" integer DEFAULT '0', ");
		result.append(rowUrl);result.append(" text);");
		return result.toString();
	}
	public static int insertImage(SQLiteDatabase db, android.graphics.Bitmap image, boolean makeTransparent, String url) throws IOException{
		int id;
		if (url != null)
			id = insertImage(db, url);
		else
			id = insertImage(db, null);
		// With makeTransparent, a mutable ARGB_8888 copy is scanned, and each pixel exactly equal
		// to Color.WHITE is replaced with 16777215. Near-white pixels stay as they are.
		if (makeTransparent){
			image = image.copy(Bitmap.Config.ARGB_8888, true);
			for (int i = 0; i < image.getHeight(); i++) {
				for (int j = 0; j < image.getWidth(); j++) {
					if (image.getPixel(j, i) == Color.WHITE)
						image.setPixel(j, i, 16777215);
				}
			}
		}
		// A null, empty or "null" URL yields id 0, so all such bitmaps are written to the same
		// file, named 0. mkdir creates only the Velneria_cache directory itself.
		File f = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/"+String.valueOf(id));
		if (!f.exists())
			f.getParentFile().mkdir();
		image = image.copy(Bitmap.Config.ARGB_8888, true);
		FileOutputStream fos = new FileOutputStream(f);
		image.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		return id;
	}
	
    public static int insertImage(SQLiteDatabase db, String url, boolean needRemove){
        ImagesTable.needRemove = needRemove;
        return insertImage(db, url);
    }
	
	public static int insertImage(SQLiteDatabase db, String url){
		int result;
		ContentValues cv = new ContentValues();
		if (url == null){
			result = 0;
			needRemove = true;
		}else{
			// Empty or "null" URLs, in any letter case, are not stored and return 0, the same id
			// as a null URL.
			if (url.length() == 0 || url.toLowerCase().equals("null")){
				cv.putNull(rowUrl);
				needRemove = true;
				return 0;
			}
			Cursor c = db.query(tableName, new String[]{rowId}, rowUrl+" = ?", new String[]{url}, null, null, null);
			if (c == null || !c.moveToFirst()){
				cv.put(rowUrl, url);
	            try{
	                db.beginTransaction();
	                synchronized (DatabaseHelper.class) {
	                	// insert returns the new row id, or -1 on failure, and it is narrowed to
	                	// int.
	                	result = (int) db.insert(tableName, null, cv);
					}
	                db.setTransactionSuccessful();
	            }finally{
	                db.endTransaction();
	            }
			}else{
				result = c.getInt(c.getColumnIndex(rowId));
			}
			c.close();
			
			// Whether the URL was found or newly inserted, an existing cache file for the id is
			// deleted unless needRemove was false.
			File f = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/"+String.valueOf(result));
			if(f.exists() && needRemove)
				f.delete();
            needRemove = true;
		}
		return result;
	}
    
    public static int insertImageWithContentProvider(Context ctx, String url, boolean needRemove){
        ImagesTable.needRemove = needRemove;
        return insertImageWithContentProvider(ctx, url);
    }

	public static int insertImageWithContentProvider(Context ctx, String url){
		int result;
		ContentValues cv = new ContentValues();
		if (url == null){
			result = 0;
			needRemove = true;
		}else{
			if (url.length() == 0 || url.toLowerCase().equals("null")){
				cv.putNull(rowUrl);
				needRemove = true;
				return 0;
			}
			Cursor c = ctx.getContentResolver().query(ImagesProvider.CONTENT_URI, new String[]{rowId}, rowUrl+" = ?", new String[]{url}, null);
            if (c == null || !c.moveToFirst()){
				cv.put(rowUrl, url);
				Uri outUri = ctx.getContentResolver().insert(ImagesProvider.CONTENT_URI, cv);
				// The new id is taken from the last path segment of the returned Uri.
				// Integer.valueOf throws NumberFormatException if that segment is not numeric.
				result = Integer.valueOf(outUri.getLastPathSegment());
			}else{
				result = c.getInt(c.getColumnIndex(rowId));
			}
			c.close();
			
			File f = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/"+String.valueOf(result));
			if(f.exists() && needRemove)
				f.delete();
            needRemove = true;
		}
		return result;
	}
}
