/*
 * Serves photo-gallery data from the shared app database through three URI shapes: "gallery" for
 * the list of galleries, "gallery/<id>" for the photos of one gallery, and "photos/<id>" for a
 * lighter listing of a gallery's photos. The static UriMatcher maps each path to a code, and
 * query, getType, insert and update switch on that code, while delete ignores it. Every read is a
 * hand-built SQL string from one of three private builders, with the numeric id from the URI
 * spliced into it. The two fuller reads left-join the images table to pull each picture's URL.
 * onCreate must run first, since every method uses the writable database it opens.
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
import com.dorsatix.velneria.database.PhotosTable;

public class GalleryProvider extends ContentProvider {

    /**
     * Authority under which the matcher registers its paths; CONTENT_URI is its bare root with no
     * path segment.
     */
    public static final String PROVIDER_NAME = "com.ipspirates.velneria.gallery";
    public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME);
    public static final String LIST_MIME = "vnd.android.cursor.list/vnd.ipspirates.velneria.gallery";
    public static final String ITEM_MIME = "vnd.android.cursor.item/vnd.ipspirates.velneria.gallery";

    /**
     * Codes returned by the matcher for the three registered path shapes; any other URI yields
     * UriMatcher.NO_MATCH (-1).
     */
    private static final int LIST = 1;
    private static final int ITEM = 2;
    private static final int PHOTO_ITEM = 3;

    private static final UriMatcher mUriMatcher;

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(PROVIDER_NAME, "gallery", LIST);
        // "#" matches only a numeric segment, so "gallery/12" yields ITEM while "gallery/abc"
        // yields NO_MATCH.
        mUriMatcher.addURI(PROVIDER_NAME, "gallery/#", ITEM);
        mUriMatcher.addURI(PROVIDER_NAME, "photos/#", PHOTO_ITEM);
    }

    /**
     * Obtained once in onCreate from the shared DatabaseHelper singleton and reused by every call
     * afterwards.
     */
    private SQLiteDatabase mDatabase;
    private Context mContext;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes from the photos table for any URI; rows are chosen solely by selection and its
        // arguments, and the number of rows removed is returned.
        return mDatabase.delete(PhotosTable.tableName, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        String mime = "";
        // Both numeric-id forms report the single-item type, and unmatched URIs throw instead of
        // returning a type.
        switch (mUriMatcher.match(uri)) {
            case LIST:
                mime = LIST_MIME;
                break;
            case ITEM:
            case PHOTO_ITEM:
                mime = ITEM_MIME;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return mime;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = 0;
        Uri _uri = null;

        switch (mUriMatcher.match(uri)) {
            case PHOTO_ITEM:
                rowId = mDatabase.insert(PhotosTable.tableName, "", values);
                _uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
                break;
            default:
                rowId = mDatabase.insert(PhotosTable.tableName, "", values);
                _uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        }

        return _uri;
    }

    @Override
    public boolean onCreate() {
        mContext = getContext();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);
        mDatabase = dbHelper.getWritableDatabase();
        // Returns false when no database handle was obtained, which tells the platform the
        // provider could not start.
        return mDatabase != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Projection, selection, selectionArgs and sortOrder are ignored, and the URI alone picks
        // the statement. An unmatched URI returns null.
        Cursor c = null;
        switch (mUriMatcher.match(uri)) {
            case PHOTO_ITEM:
                // getPathSegments().get(1) is the numeric part, so "photos/42" gives "42", which
                // becomes the gallery id compared in the WHERE clause.
                c = mDatabase.rawQuery(getPhotosQueryForDocByList(uri.getPathSegments().get(1)), null);
                break;
            case ITEM:
                c = mDatabase.rawQuery(getSelectItemSQLRequest(uri.getPathSegments().get(1)), null);
                break;
            case LIST:
                c = mDatabase.rawQuery(getSelectListSQLRequest(), null);
                break;
            default:

        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = 0;
        // Every recognised URI updates the photos table, while an unmatched URI falls through to
        // the issues table. In both cases, selection decides which rows change.
        switch (mUriMatcher.match(uri)) {
            case PHOTO_ITEM:
            case ITEM:
            case LIST:
                count = mDatabase.update(PhotosTable.tableName, values, selection, selectionArgs);
                break;
            default:
                count = mDatabase.update(IssuesTable.tableName, values, selection, selectionArgs);
        }

        return count;
    }

    /**
     * Returns the row id, current id and article flag of each photo whose gallery id equals the
     * given value, with no join and no ordering. For example, "42" produces "... WHERE <gallery id
     * column>=42".
     */
    private String getPhotosQueryForDocByList(String idMagazine) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ").append(PhotosTable.rowId).append(", ");
        query.append(PhotosTable.rowCurrentId).append(", ");
        query.append(PhotosTable.rowIsArticleItem).append(" FROM ");
        query.append(PhotosTable.tableName).append(" WHERE ");
        query.append(PhotosTable.rowGalleryId).append("=").append(idMagazine);
        return query.toString();
    }

    /**
     * Builds the detail query for one gallery: each photo row with a nonzero current id, joined to
     * the images table on its 512 picture column so the image URL comes back. Because of the LEFT
     * JOIN, the URL is null when no image row matches. Rows are sorted by photo order ascending.
     * The row id is qualified with the photos table name to keep it unambiguous beside the joined
     * images table.
     */
    private String getSelectItemSQLRequest(String issueId) {
        StringBuilder query = new StringBuilder("SELECT ");
        query.append(PhotosTable.tableName).append(".").append(PhotosTable.rowId).append(", ");
        query.append(PhotosTable.rowCount).append(", ");
        query.append(PhotosTable.rowTitle).append(", ");
        query.append(PhotosTable.rowComment).append(", ");
        query.append(PhotosTable.rowOwner).append(", ");
        query.append(PhotosTable.rowDate).append(", ");
        query.append(PhotosTable.rowPic512).append(", ");
        query.append(PhotosTable.rowIsFavouritesItem).append(", ");
        query.append(PhotosTable.rowIsReview).append(", ");
        query.append(PhotosTable.rowPhotoOrder).append(", ");
        query.append(ImagesTable.rowUrl);
        query.append(" FROM ").append(PhotosTable.tableName);
        query.append(" LEFT JOIN ").append(ImagesTable.tableName);
        query.append(" ON ");
        query.append(PhotosTable.tableName).append(".").append(PhotosTable.rowPic512);
        query.append("=");
        query.append(ImagesTable.tableName).append(".").append(ImagesTable.rowId);
        query.append(" WHERE ");
        query.append(PhotosTable.rowGalleryId);
        query.append("=");
        query.append(issueId);
        query.append(" AND ");
        query.append(PhotosTable.rowCurrentId);
        query.append(" <> 0 ");
        query.append(" ORDER BY ");
        query.append(PhotosTable.rowPhotoOrder);
        query.append(" ASC");

        return query.toString();
    }

    /**
     * Builds the gallery list with one row per gallery, taken from the photo whose order is 1
     * among rows flagged as gallery items. A gallery with no order-1 photo therefore does not
     * appear. The gallery id is aliased to _id, the column name Android cursor adapters require,
     * and the thumbnail column is joined to images for its URL. Galleries are sorted by gallery
     * order ascending.
     */
    private String getSelectListSQLRequest() {
        StringBuilder query = new StringBuilder("SELECT ");
        query.append(PhotosTable.rowGalleryId).append(" AS").append(" _id").append(", ");
        query.append(PhotosTable.rowCount).append(", ");
        query.append(PhotosTable.rowDate).append(", ");
        query.append(PhotosTable.rowPicThumb).append(", ");
        query.append(PhotosTable.rowTitle).append(", ");
        query.append(PhotosTable.rowIsFavouritesItem).append(", ");
        query.append(PhotosTable.rowIsReview).append(", ");
        query.append(PhotosTable.rowSubtitle).append(", ");
        query.append(PhotosTable.rowDocumentId).append(", ");
        query.append(ImagesTable.rowUrl);
        query.append(" FROM ").append(PhotosTable.tableName);
        query.append(" LEFT JOIN ");
        query.append(ImagesTable.tableName).append(" ON ");
        query.append(PhotosTable.tableName).append(".").append(PhotosTable.rowPicThumb);
        query.append(" = ");
        query.append(ImagesTable.tableName).append(".").append(ImagesTable.rowId);
        query.append(" WHERE ");
        query.append(PhotosTable.rowPhotoOrder).append(" = 1");
        query.append(" AND ");
        query.append(PhotosTable.rowIsGalleryItem).append(" = 1");
        query.append(" ORDER BY ").append(PhotosTable.rowGalleryOrder).append(" ASC");

        return query.toString();
    }
}
