/*
 * Stores image records (an id and a URL) in the images table and serves the pictures themselves as
 * files cached on external storage. openFile looks for "<external storage>/<cache dir>/<id>". On a
 * miss, it reads the URL through query, downloads the image over HTTP (through the system default
 * proxy when one is set), decodes the bytes to a Bitmap, writes it back as PNG and opens that file
 * read-only. delete removes both the table row and the cached file for the id in the URI. onCreate
 * must run before any other call, because every method uses its database handle.
 */
package com.dorsatix.velneria.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.ImagesTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;

public class ImagesProvider extends ContentProvider {
    public static final String PROVIDER_NAME = "com.ipspirates.velneria.images";
    public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME);
    public static final String SINGLE_MIME = "vnd.android.cursor.item/vnd.ipspirates.velneria.image";
    private static final int IMAGE = 1;
    private static final UriMatcher mUriMatcher;
    /**
     * Name of the cache directory under external storage; the cached file for an image is named by
     * its numeric id alone.
     */
    public final static String CACHE_DIR = "Velneria_cache";

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // getType answers only for URIs that this registered path matches and throws for all
        // others.
        mUriMatcher.addURI(PROVIDER_NAME, "/#", IMAGE);
    }

    private SQLiteDatabase mDatabase;
    private Context mContext;

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor parcel = null;
        // The last path segment must parse as an int; a non-numeric segment throws
        // NumberFormatException before any file or network work.
        int imageId = Integer.valueOf(uri.getLastPathSegment());
        final File bitmapFile = new File(
                Environment.getExternalStorageDirectory(), CACHE_DIR + "/" + String.valueOf(imageId));
        if (!bitmapFile.exists()) {
            String[] projection = { ImagesTable.rowId, ImagesTable.rowUrl };
            // Goes through this provider's own query, so the lookup is the images table filtered
            // by the id.
            Cursor c = query(uri, projection, ImagesTable.rowId + " = " + imageId, null, null);
            if (c.moveToFirst()) {
                // Uses the android.net.Proxy default host and port: a port above 0 means a proxy
                // is configured, otherwise a direct connection is opened.
                final String host = android.net.Proxy.getDefaultHost();
                final int port = android.net.Proxy.getDefaultPort();

                try {
                    final URL bitmapUrl = new URL(c.getString(c.getColumnIndex(ImagesTable.rowUrl)));
                    final HttpURLConnection connection;
                    if (port > 0) {
                        java.net.Proxy.Type type = java.net.Proxy.Type.HTTP;
                        SocketAddress proxyAddr = new InetSocketAddress(host, port);
                        java.net.Proxy proxyServer = new java.net.Proxy(type, proxyAddr);
                        connection = (HttpURLConnection) bitmapUrl.openConnection(proxyServer);
                    } else {
                        connection = (HttpURLConnection) bitmapUrl.openConnection();
                    }
                    connection.setDoOutput(false);
                    connection.connect();
                    c.close();
                    try {
                        // Only a 200 response produces a file; any other status leaves parcel
                        // null, so the caller receives null rather than an exception.
                        if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                            final InputStream in = connection.getInputStream();
                            final Bitmap bitmap;
                            try {
                                bitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                in.close();
                            }
                            final FileOutputStream fOut = new FileOutputStream(bitmapFile);
                            try {
                                // PNG is lossless, so the quality argument 100 does not matter;
                                // the cached file is a re-encoding of the decoded bitmap, not the
                                // downloaded bytes.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            } finally {
                                fOut.close();
                            }
                            int modeBits = ParcelFileDescriptor.MODE_READ_ONLY;
                            parcel = ParcelFileDescriptor.open(bitmapFile, modeBits);
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in connecting, decoding or writing ends here, and the partly
                    // written cache file is removed so the next call retries the download instead
                    // of opening a broken file.
                    bitmapFile.delete();
                }
            }
            c.close();
        } else {
            // A cached file is opened directly, with no database lookup or network access.
            parcel = ParcelFileDescriptor.open(bitmapFile, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        return parcel;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The first path segment is used as the id, so ".../15" removes row 15 and the file
        // "<cache dir>/15"; selection and its arguments are ignored. The count is the number of
        // table rows deleted, whether or not a file existed.
        int count = mDatabase.delete(ImagesTable.tableName,
                ImagesTable.rowId + " = " + uri.getPathSegments().get(0), null);

        File file = new File(Environment.getExternalStorageDirectory(),
                CACHE_DIR + "/" + uri.getPathSegments().get(0));
        if (file.exists()) {
            file.delete();
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        String mime = "";
        switch (mUriMatcher.match(uri)) {
            case IMAGE:
                mime = SINGLE_MIME;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return mime;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the given URI with the new row id appended, so inserting at CONTENT_URI yields a
        // URI that openFile and delete can resolve.
        long rowId = mDatabase.insert(ImagesTable.tableName, "", values);
        final Uri item = ContentUris.withAppendedId(uri, rowId);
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

        // Runs a plain table query with no grouping or having. setNotificationUri then registers
        // the cursor to be told of changes announced for this URI.
        Cursor c = mDatabase.query(ImagesTable.tableName, projection, selection,
                selectionArgs, null, null, sortOrder);

        final ContentResolver contentResolver = mContext.getContentResolver();
        c.setNotificationUri(contentResolver, uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // Updates are accepted but change nothing and always report 0 rows.
        return 0;
    }
}
