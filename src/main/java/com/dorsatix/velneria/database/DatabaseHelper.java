/*
 * Opens the app's SQLite database and creates every table from the table classes' statements. On
 * an upgrade it wipes all tables, the image cache files and the stored local hashes, then
 * recreates the tables.
 */
package com.dorsatix.velneria.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.dorsatix.velneria.helper.VersionTracker;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static Context mContext;
	private static String databaseName = "velneria.db";
	/**
	 * Raising this value makes the next open run onUpgrade, which discards all stored data instead
	 * of migrating it.
	 */
	public static int databaseVersion = 11;
	private static DatabaseHelper instance = null;
	/**
	 * Each call builds a new helper and replaces both instance and mContext. onUpgrade later uses
	 * mContext for the VersionTracker.
	 */
	public static DatabaseHelper getInstance(Context ctx){
		mContext = ctx;
		instance = new DatabaseHelper(ctx);
		return instance;
	}
	
	private DatabaseHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ArticlesTable.createSQLStatement());
		db.execSQL(TopicsTable.createSQLStatement());
		db.execSQL(IssuesTable.createSQLStatement());
		db.execSQL(PhotosTable.createSQLStatement());
		db.execSQL(ImagesTable.createSQLStatement());
		db.execSQL(ThemesTable.createSQLStatement());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + ArticlesTable.tableName);
		db.execSQL("DROP TABLE IF EXISTS " + IssuesTable.tableName);
		db.execSQL("DROP TABLE IF EXISTS " + TopicsTable.tableName);
		db.execSQL("DROP TABLE IF EXISTS " + PhotosTable.tableName);
		db.execSQL("DROP TABLE IF EXISTS " + ThemesTable.tableName);
		// Image ids are read before images is dropped because each id names a cache file to
		// delete. The finally block drops the table even if the query or a file delete throws, but
		// the exception then propagates and onCreate is not reached.
		try {
			Cursor c = db.query(ImagesTable.tableName, new String[]{ImagesTable.rowId}, null, null, null, null, null);
			int[] ids = new int[c.getCount()];
			c.moveToFirst();
			int i;
			for (i = 0; i < ids.length; i++) {
				ids[i] = c.getInt(c.getColumnIndex(ImagesTable.rowId));
				c.moveToNext();
			}
			c.close();
			File tmp;
			for (i = 0; i < ids.length; i++) {
				tmp = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/" + String.valueOf(ids[i]));
				tmp.delete();
			}
		} finally {
			db.execSQL("DROP TABLE IF EXISTS " + ImagesTable.tableName);
		}

        if (mContext != null) {
            VersionTracker tr;
            // Tracker failures are printed and swallowed, so the tables are still recreated below.
            try {
                tr = new VersionTracker(mContext);
                tr.openWrite();
                tr.setLocalGalleryHash("0");
                tr.setLocalIssuesHash("0");
                tr.setLocalNewsHash("0");
                tr.setLocalRubricsHash("0");
                tr.setLocalThemesHash("0");
                tr.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		onCreate(db);
	}
}
