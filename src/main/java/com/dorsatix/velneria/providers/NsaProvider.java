/*
 * Fronts NSADatabase rather than the shared DatabaseHelper, with an events table as the default
 * target and a banners table reachable through update. Path codes for "nsa", "nsa/<id>", "raw" and
 * "banners" drive getType and update, while delete, insert and query act the same for every URI.
 * Reads take a complete SQL statement passed as the selection argument.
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

import com.dorsatix.velneria.adv.NSADatabase;

public class NsaProvider extends ContentProvider {

    public static final String PROVIDER_NAME = "com.ipspirates.velneria.nsa";
    public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME);
    public static final String LIST_MIME = "vnd.android.cursor.list/vnd.ipspirates.velneria.themes";
    public static final String ITEM_MIME = "vnd.android.cursor.item/vnd.ipspirates.velneria.themes";

    private static final int LIST = 1;
    private static final int ITEM = 2;
	/**
	 * Codes for the raw and banners paths, for which getType returns null.
	 */
	private static final int RAW_ID = 3;
	private static final int BANNERS_ID = 4;

	public static final String RAW = "raw";
	public static final String BANNERS = "banners";

    private static final UriMatcher mUriMatcher;

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(PROVIDER_NAME, "nsa", LIST);
        mUriMatcher.addURI(PROVIDER_NAME, "nsa/#", ITEM);
        mUriMatcher.addURI(PROVIDER_NAME, RAW, RAW_ID);
        mUriMatcher.addURI(PROVIDER_NAME, BANNERS, BANNERS_ID);
    }

    private SQLiteDatabase mDatabase;
    private Context mContext;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes from the events table for any URI, with rows chosen by selection.
        return mDatabase.delete(NSADatabase.TABLE_EVENTS, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        String mime = "";
        switch (mUriMatcher.match(uri)) {
            case LIST:
                mime = LIST_MIME;
                break;
            case ITEM:
                mime = ITEM_MIME;
                break;
            case RAW_ID:
            case BANNERS_ID:
                // No MIME type is declared for raw and banners, so null is returned for them
                // instead of throwing.
                mime = null;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return mime;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

		final Uri resultUri;

		// Always inserts into the events table, whatever the URI, and appends the new row id to
		// the bare root URI.
		long rowId = mDatabase.insert(NSADatabase.TABLE_EVENTS, "", values);
		resultUri = ContentUris.withAppendedId(CONTENT_URI, rowId);

		return resultUri;
    }

    @Override
    public boolean onCreate() {
        mContext = getContext();
        // Creates a new NSADatabase helper on provider creation instead of using the shared
        // DatabaseHelper singleton.
        mDatabase = new NSADatabase(mContext).getWritableDatabase();
		return mDatabase != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        // Selection is the whole SQL statement; of the other arguments, only selectionArgs is
        // used.
        return mDatabase.rawQuery(selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
		final int count;

		// Only the banners path updates the banners table; every other URI, including unmatched
		// ones, updates events.
		switch (mUriMatcher.match(uri)) {
			case BANNERS_ID:
				count = mDatabase.update(NSADatabase.TABLE_BANNERS, values, selection, selectionArgs);
				break;
			default:
				count = mDatabase.update(NSADatabase.TABLE_EVENTS, values, selection, selectionArgs);
		}

		return count;
    }
}
