/*
 * Exposes the issues table of the shared database through a single root URI. Reads run raw SQL
 * passed in as the selection argument, and the public static getSelectSQLRequest builds the usual
 * statement for this, so callers pair the two: query(CONTENT_URI, null, getSelectSQLRequest(),
 * null, null). Insert, update and delete all act on the issues table, with rows chosen by the
 * caller's selection.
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

import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.IssuesTable;

public class IssuesProvider extends ContentProvider {

    public static final String PROVIDER_NAME = "com.ipspirates.velneria.issues";
    public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME);
    public static final String LIST_MIME = "vnd.android.cursor.list/vnd.ipspirates.velneria.issues";
    private static final int ISSUES = 1;
    private static final UriMatcher mUriMatcher;

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Matches only the bare authority with an empty path, so getType throws for any other URI.
        mUriMatcher.addURI(PROVIDER_NAME, "", ISSUES);
    }

    private SQLiteDatabase mDatabase;
    private Context mContext;

    /**
     * Selects the issues whose show flag is 1, sorted by order ascending, each joined to the
     * images table on its image column so the cover URL comes back, or null when no image row
     * matches. The row id is qualified with the issues table name to keep it distinct in the join.
     * The string has no placeholders, so it runs with null arguments.
     */
    public static String getSelectSQLRequest() {
        String tableName = IssuesTable.tableName;
        StringBuilder query = new StringBuilder("SELECT ");
        query.append(tableName).append(".").append(IssuesTable.rowId).append(", ");
        query.append(IssuesTable.rowIssueId).append(", ");
        query.append(IssuesTable.rowImageTimeStamp).append(", ");
        query.append(IssuesTable.rowImage).append(", ");
        query.append(IssuesTable.rowImageGray).append(", ");
        query.append(IssuesTable.rowImageH).append(", ");
        query.append(IssuesTable.rowImageHGray).append(", ");
        query.append(IssuesTable.rowOldImage).append(", ");
        query.append(IssuesTable.rowDate).append(", ");
        query.append(IssuesTable.rowNumber).append(", ");
        query.append(IssuesTable.rowName).append(", ");
        query.append(ImagesTable.rowUrl);
        query.append(" FROM ").append(tableName);
        query.append(" LEFT JOIN ");
        query.append(ImagesTable.tableName);
        query.append(" ON ");
        query.append(tableName).append(".").append(IssuesTable.rowImage);
        query.append(" =  ");
        query.append(ImagesTable.tableName).append(".").append(ImagesTable.rowId);
        query.append(" WHERE ").append(IssuesTable.rowShowIssues).append(" = 1");
        query.append(" ORDER BY ").append(IssuesTable.rowOrder).append(" ASC");

        return query.toString();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Ignores the URI; rows are picked by selection alone, and the number deleted is returned.
        return mDatabase.delete(IssuesTable.tableName, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        String mime = "";
        switch (mUriMatcher.match(uri)) {
            case ISSUES:
                mime = LIST_MIME;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return mime;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mDatabase.insert(IssuesTable.tableName, "", values);
        final Uri item = ContentUris.withAppendedId(CONTENT_URI, rowId);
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

        // The selection argument is treated as a complete SQL statement, and projection and
        // sortOrder are ignored; selectionArgs bind any "?" placeholders in that statement.
        return mDatabase.rawQuery(selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // Updates the issues table for every URI and returns the number of rows changed.
        return mDatabase.update(IssuesTable.tableName, values, selection, selectionArgs);
    }
}
