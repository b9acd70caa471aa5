/*
 * Manages the themes table of the shared database and also offers three paths whose only role is
 * bulk deletion from the photos, articles and images tables. delete maps the path to a table and
 * defaults to themes, while insert and update always use themes. Reads take a complete SQL string
 * passed as selection. Inserted rows come back under FULL_CONTENT_URI, the "themes" path.
 */
package com.dorsatix.velneria.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dorsatix.velneria.database.ArticlesTable;
import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.PhotosTable;
import com.dorsatix.velneria.database.ThemesTable;

public class ThemesProvider extends ContentProvider {

    public static final String PROVIDER_NAME = "com.ipspirates.velneria.themes";
    public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME);
    public static final String LIST_MIME = "vnd.android.cursor.list/vnd.ipspirates.velneria.themes";
    public static final String ITEM_MIME = "vnd.android.cursor.item/vnd.ipspirates.velneria.themes";
    /**
     * Path names registered with the matcher; a delete on CONTENT_URI plus one of these removes
     * rows from the matching table.
     */
    public static final String DELETE_PHOTOS = "delete_photos";
	public static final String DELETE_ARTICLES = "delete_articles";
	public static final String DELETE_IMAGES = "delete_images";
	public static final Uri FULL_CONTENT_URI = Uri.parse(CONTENT_URI + "/themes");

    private static final int LIST = 1;
    private static final int ITEM = 2;
	private static final int RAW_PHOTOS = 3;
	private static final int RAW_ARTICLES = 4;
	private static final int RAW_IMAGES = 5;

    private static final UriMatcher mUriMatcher;

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(PROVIDER_NAME, "themes", LIST);
        mUriMatcher.addURI(PROVIDER_NAME, "themes/#", ITEM);
		mUriMatcher.addURI(PROVIDER_NAME, DELETE_PHOTOS, RAW_PHOTOS);
		mUriMatcher.addURI(PROVIDER_NAME, DELETE_ARTICLES, RAW_ARTICLES);
		mUriMatcher.addURI(PROVIDER_NAME, DELETE_IMAGES, RAW_IMAGES);
    }

    private SQLiteDatabase mDatabase;
    private Context mContext;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
		String tableName = ThemesTable.tableName;
		// Any URI other than the three delete paths, including "themes" and unmatched URIs, falls
		// back to the themes table. With a null selection, SQLiteDatabase.delete removes every row
		// of the chosen table.
		switch (mUriMatcher.match(uri)) {
			case RAW_PHOTOS:
				tableName = PhotosTable.tableName;
				break;
			case RAW_ARTICLES:
				tableName = ArticlesTable.tableName;
				break;
			case RAW_IMAGES:
				tableName = ImagesTable.tableName;
				break;
		}
        return mDatabase.delete(tableName, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        String mime = "";
        // The delete-only paths have no type and throw here, like unmatched URIs.
        switch (mUriMatcher.match(uri)) {
            case LIST:
                mime = LIST_MIME;
                break;
            case ITEM:
                mime = ITEM_MIME;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return mime;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mDatabase.insert(ThemesTable.tableName, "", values);
        final Uri item = ContentUris.withAppendedId(FULL_CONTENT_URI, rowId);
        return item;
    }

    @Override
    public boolean onCreate() {
        mContext = getContext();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);
        mDatabase = dbHelper.getWritableDatabase();
        return mDatabase != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        // selection holds the full statement; projection and sortOrder are unused.
        return mDatabase.rawQuery(selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // Updates the themes table regardless of URI and returns the number of rows changed.
        return mDatabase.update(ThemesTable.tableName, values, selection, selectionArgs);
    }
}
