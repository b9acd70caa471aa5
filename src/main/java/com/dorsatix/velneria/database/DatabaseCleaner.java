/*
 * Removes stored data that no list still flags: articles older than the configured number of days,
 * the photos and cached image files tied only to them, and issues' previous cover images. start
 * runs its steps in a fixed order. It first clears the article flag on the photos of those old
 * articles' galleries. It then deletes the cache files of the images those rows use and removes
 * the unflagged photo and article rows through ThemesProvider. Finally it drops each issue's old
 * image once the current image file is on disk.
 */
package com.dorsatix.velneria.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.dorsatix.velneria.ClientState;
import com.dorsatix.velneria.providers.IssuesProvider;
import com.dorsatix.velneria.providers.ThemesProvider;

import java.io.File;

public class DatabaseCleaner {
	Context context;

    public DatabaseCleaner(Context context) {
        this.context = context;
    }

    public void start(){
		Log.d("KOMM","start databases cleaner");
		// Converts the configured day count to seconds, e.g. "7" gives 7 * 86400 = 604800.
		// Multiplying by 24L makes the product long. Integer.parseInt throws NumberFormatException
		// if the stored value is not a plain integer.
		long delta = Integer.parseInt(ClientState.getDaysToUpdate(context)) * 24L * 60 * 60;

		StringBuilder additionalSelect = new StringBuilder();
		// This age filter is shared by both article queries and the article delete. It keeps rows
		// whose date is more than delta seconds before now. A date strftime cannot parse gives
		// NULL, and such rows never pass.
		additionalSelect.append(" and (strftime('%s','now') - strftime('%s',(" + ArticlesTable.rowDate + "))) > "+delta );

		StringBuilder mainSqlSelectArticles = new StringBuilder();
		mainSqlSelectArticles.append(
				"SELECT " + ArticlesTable.rowGalleryId + " FROM " + ArticlesTable.tableName + " WHERE " +
                        ArticlesTable.rowIsFavouritesItem + " = 0 AND " +
                        ArticlesTable.rowIsIssueItem + " = 0 AND " +
                        ArticlesTable.rowIsNewsItem + " = 0 AND " +
                        ArticlesTable.rowIsSearchItem + " = 0 AND " +
                        ArticlesTable.rowIsThemesItem + " = 0 AND " +
                        ArticlesTable.rowIsTopicItem + " = '|'");
		mainSqlSelectArticles.append(additionalSelect.toString());
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

		Cursor c = db.rawQuery(mainSqlSelectArticles.toString(), null);
		// The array is sized from getCount before iterating, so each row has a slot.
		int[] ids = new int[c.getCount()];
		int i = 0;
		while (c.moveToNext()) {
			ids[i] = c.getInt(c.getColumnIndex(ArticlesTable.rowGalleryId));
			i++;
		}
		// Photos in the old articles' galleries get rowIsArticleItem set to 0, so the image query
		// and the photo delete below treat them as unused. This step must come before both, or
		// those photos would be skipped.
		ContentValues deleteValues = new ContentValues();
		deleteValues.put(PhotosTable.rowIsArticleItem, 0);
		c.close();
		db.close();
		// The read connection was closed just above, so a fresh helper from getInstance opens the
		// writable database.
		db = DatabaseHelper.getInstance(context).getWritableDatabase();
        try{
            // All updates share one transaction. endTransaction in the finally block rolls
            // everything back if any update throws before setTransactionSuccessful.
            db.beginTransaction();
            for (i = 0; i < ids.length; i++) {
                synchronized (DatabaseHelper.class) {
                    db.update(PhotosTable.tableName, deleteValues, PhotosTable.rowGalleryId + " = " + String.valueOf(ids[i]), null);
                }
            }
            db.setTransactionSuccessful();
        }finally {
        	db.endTransaction();
        }
		db.close();

		StringBuilder mainSqlSelect = new StringBuilder();
		// Collects every image id whose file should go: the thumbnails of the old unflagged
		// articles, plus all four picture sizes of photos whose article, favourites and gallery
		// flags are all 0. UNION removes duplicates, so an id used by several rows is listed once.
		mainSqlSelect.append(
				"SELECT " + ArticlesTable.rowPicThumbnail + " AS image " +
				" FROM " + ArticlesTable.tableName +
                    " WHERE " +
                        ArticlesTable.rowIsFavouritesItem + " = 0 AND " +
                        ArticlesTable.rowIsIssueItem + " = 0 AND " +
                        ArticlesTable.rowIsThemesItem + " = 0 AND " +
                        ArticlesTable.rowIsNewsItem + " = 0 AND " +
                        ArticlesTable.rowIsSearchItem + " = 0 AND " +
                        ArticlesTable.rowIsTopicItem + " = '|' ");
		mainSqlSelect.append(additionalSelect.toString()+" ");
		mainSqlSelect.append(
				"UNION " +
						"SELECT " + PhotosTable.rowPic512 + " AS image " + "FROM " + PhotosTable.tableName +" WHERE " + PhotosTable.rowIsArticleItem + " = 0 AND " +PhotosTable.rowIsFavouritesItem+" = 0 AND " +PhotosTable.rowIsGalleryItem+" = 0 " +
						"UNION " +
						"SELECT " + PhotosTable.rowPicBig + " AS image " + "FROM " + PhotosTable.tableName +" WHERE " + PhotosTable.rowIsArticleItem + " = 0 AND " +PhotosTable.rowIsFavouritesItem+" = 0 AND " +PhotosTable.rowIsGalleryItem+" = 0 " +
						"UNION " +
						"SELECT " + PhotosTable.rowPicSmall + " AS image " + "FROM " + PhotosTable.tableName +" WHERE " + PhotosTable.rowIsArticleItem + " = 0 AND " +PhotosTable.rowIsFavouritesItem+" = 0 AND " +PhotosTable.rowIsGalleryItem+" = 0 " +
						"UNION " +
						"SELECT " + PhotosTable.rowPicThumb + " AS image " + "FROM " + PhotosTable.tableName +" WHERE " + PhotosTable.rowIsArticleItem + " = 0 AND " +PhotosTable.rowIsFavouritesItem+" = 0 AND " +PhotosTable.rowIsGalleryItem+" = 0");
		db = DatabaseHelper.getInstance(context).getReadableDatabase();
        synchronized (DatabaseHelper.class){
            c = db.rawQuery(mainSqlSelect.toString(), null);
        }

		ids = new int[c.getCount()];
		i = 0;
		while (c.moveToNext()) {
			ids[i] = c.getInt(c.getColumnIndex("image"));
			i++;
		}

		c.close();
		db.close();
        File imageFile = null;
        for (i = 0; i < ids.length; i++) {
            // Only the files are removed here. The rows are deleted through the provider below,
            // after their image ids have already been read.
            imageFile = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/"+String.valueOf(ids[i]));
            if (imageFile.exists())
                imageFile.delete();
        }

        //delete all other information only from provider
        context.getContentResolver().delete(Uri.withAppendedPath(ThemesProvider.CONTENT_URI, "delete_photos"),
                PhotosTable.rowIsArticleItem +" = 0 AND " +
                PhotosTable.rowIsFavouritesItem +" = 0 AND " +
                PhotosTable.rowIsGalleryItem+" = 0", null);

        // This selection has the flag conditions and the same age filter as above.
        context.getContentResolver().delete(Uri.withAppendedPath(ThemesProvider.CONTENT_URI, "delete_articles"),
				ArticlesTable.rowIsFavouritesItem + " = 0 AND " +
                        ArticlesTable.rowIsIssueItem + " = 0 AND " +
                        ArticlesTable.rowIsNewsItem + " = 0 AND " +
						ArticlesTable.rowIsSearchItem + " = 0 AND " +
                        ArticlesTable.rowIsThemesItem + " = 0 AND " +
                        ArticlesTable.rowIsTopicItem + " = '|' " + additionalSelect.toString(), null);
        // The whole SELECT is passed as the selection argument, and IssuesProvider decides how to
        // run it.
        Cursor cursor = context.getContentResolver().query(
                IssuesProvider.CONTENT_URI,
                null,
                "select _id, " + IssuesTable.rowOldImage + ", " + IssuesTable.rowImage + " from issues",
                null,
                null
        );
        while (cursor.moveToNext()) {
            File image = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/"+String.valueOf(cursor.getLong(cursor.getColumnIndex(IssuesTable.rowImage))));
            // An issue's old image file and its images row are removed only when the current image
            // file exists. While the current file is missing, the old one stays.
            if (image.exists()) {
                File oldImage = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/"+String.valueOf(cursor.getLong(cursor.getColumnIndex(IssuesTable.rowOldImage))));
                oldImage.delete();
                context.getContentResolver().delete(
                        Uri.withAppendedPath(ThemesProvider.CONTENT_URI, "delete_images"),
                        ImagesTable.rowId + " = " + String.valueOf(cursor.getLong(cursor.getColumnIndex(IssuesTable.rowOldImage))),
                        null
                );
            }
        }
        cursor.close();

		Log.d("KOMM","end databases cleaner");
	}
}
