/*
 * Publishes the topics table through a ContentProvider that shares one writable database from
 * DatabaseHelper, opened in onCreate. Reads are raw SQL: the caller passes a full statement as the
 * selection, normally the one built by getSelectSQLRequest, which joins each visible topic with
 * its image URL. Insert, update and delete go straight to the topics table without checking the
 * URI. getType answers only for the bare authority URI.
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
import com.dorsatix.velneria.database.TopicsTable;

public class TopicsProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.ipspirates.velneria.topics");
    public static final String PROVIDER_NAME = "com.ipspirates.velneria.topics";
    public static final String LIST_MIME = "vnd.android.cursor.list/vnd.ipspirates.velneria.topics";

    private static final int TOPICS = 1;
    private static final UriMatcher mUriMatcher;

    private SQLiteDatabase mDatabase;
    private Context mContext;

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The empty path means only the bare authority URI maps to TOPICS; a URI with any path
        // gets NO_MATCH, so getType throws for it.
        mUriMatcher.addURI(PROVIDER_NAME, "", TOPICS);
    }

    /**
     * The LEFT JOIN keeps a topic whose image id has no row in the images table; its URL column is
     * then null. Only the id is qualified by table name, so each other column must exist in just
     * one of the two tables or the SQL is ambiguous.
     */
    public static String getSelectSQLRequest() {
        StringBuilder sb = new StringBuilder("SELECT ");
        sb.append(TopicsTable.tableName).append(".").append(TopicsTable.rowId).append(", ");
        sb.append(TopicsTable.rowName).append(", ");
        sb.append(TopicsTable.rowImg).append(", ");
        sb.append(TopicsTable.rowImgTimestamp).append(", ");
        sb.append(TopicsTable.rowServerId).append(", ");
        sb.append(TopicsTable.rowLocalId).append(", ");
        sb.append(ImagesTable.rowUrl);
        sb.append(" FROM ").append(TopicsTable.tableName);
        sb.append(" LEFT JOIN ").append(ImagesTable.tableName)
                .append(" ON ").append(TopicsTable.tableName).append(".").append(TopicsTable.rowImg)
                .append(" = ").append(ImagesTable.tableName).append(".").append(ImagesTable.rowId);
        sb.append(" WHERE ").append(TopicsTable.rowShowTopic).append(" = 1");

        sb.append(" ORDER BY ").append(TopicsTable.rowOrder).append(" ASC");

        return sb.toString();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The URI is not checked. A null selection deletes every topic row.
        return mDatabase.delete(TopicsTable.tableName, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        switch (mUriMatcher.match(uri)) {
            case TOPICS:
                return LIST_MIME;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // If the insert fails, SQLiteDatabase.insert returns -1, so the returned URI then ends in
        // -1 rather than a real row id.
        long id = mDatabase.insert(TopicsTable.tableName, "", values);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public boolean onCreate() {
        mContext = getContext();
        mDatabase = DatabaseHelper.getInstance(mContext).getWritableDatabase();
        // Returning false tells the platform the provider failed to start.
        return mDatabase != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The selection must be a complete SQL statement, e.g. getSelectSQLRequest(). The uri,
        // projection and sortOrder are ignored.
        return mDatabase.rawQuery(selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // As with delete, the URI is not checked and a null selection updates every row.
        return mDatabase.update(TopicsTable.tableName, values, selection, selectionArgs);
    }
}
