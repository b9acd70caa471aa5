/*
 * Exposes a SQLite database of articles, their images, topics and photo galleries as a content
 * provider, with URIs that name lists of articles such as news, a topic, an issue, a theme or
 * favourites. A static matcher turns each URI into an integer code, and each operation switches on
 * that code. Queries build joined SQL text, while insert and delete mostly set or clear an
 * article's membership in one list. delete also removes article rows that end up in no list at
 * all. onCreate opens the shared database handle that every other method uses, so it must run
 * before any of them.
 */
package com.dorsatix.velneria.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.dorsatix.velneria.database.ArticlesTable;
import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.PhotosTable;
import com.dorsatix.velneria.database.TopicsTable;

public class ArticlesProvider extends ContentProvider {
	/**
	 * Authority of this provider; CONTENT_URI, the matcher patterns and the URIs returned by
	 * insert are all built from it.
	 */
	public static final String PROVIDER_NAME = "com.ipspirates.velneria.articles";
	public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME);
	/**
	 * getType returns LIST_MIME for list URIs and SINGLE_MIME for article/# URIs.
	 */
	public static final String LIST_MIME = "vnd.android.cursor.dir/vnd.ipspirates.velneria.articles";
	public static final String SINGLE_MIME = "vnd.android.cursor.item/vnd.ipspirates.velneria.articles";

	/**
	 * Path segments matching the patterns registered in the static block; insert uses
	 * SUFFIX_ARTICLE and SUFFIX_PHOTOS to build the URIs it returns.
	 */
	public static final String SUFFIX_NEWS = "news";
	public static final String SUFFIX_ARTICLE = "article";
	public static final String SUFFIX_ISSUE = "issues";
	public static final String SUFFIX_TOPIC = "topics";
	public static final String SUFFIX_FAVOURITES = "favourites";
	public static final String SUFFIX_THEMES = "themes";
	public static final String SUFFIX_RAW = "raw";
	public static final String SUFFIX_PHOTOS = "photos";

	/**
	 * Match codes returned by the matcher. Only their distinctness matters, since each method
	 * switches on them, so their numeric order carries no meaning.
	 */
	private static final int NEWS = 1;
	private static final int ARTICLE = 6;
	private static final int ARTICLE_ID = 2;
	private static final int TOPIC_ARTICLES = 3;
	private static final int ISSUE_ARTICLES = 4;
	private static final int FAVOURITES_ARTICLES = 5;
	private static final int THEME_ARTICLES = 7;
	private static final int NEWS_ID = 8;
	private static final int RAW_QUERY = 9;
	private static final int PHOTOS = 10;

	private static final UriMatcher mUriMatcher;

	private Context mContext;
	/**
	 * Opened in onCreate and shared by every query, insert, update and delete.
	 */
	private SQLiteDatabase mDatabase;

	static {
		// Built with NO_MATCH as its root, so an unregistered URI matches as -1 and lands in each
		// switch's default branch.
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(PROVIDER_NAME, "news", NEWS);
		// The empty path matches the bare CONTENT_URI. No switch names ARTICLE, so it takes each
		// method's default branch, and getType throws for it.
		mUriMatcher.addURI(PROVIDER_NAME, "", ARTICLE);
		// A "#" segment matches digits only, so for article/42 the id "42" is read later as
		// getPathSegments().get(1).
		mUriMatcher.addURI(PROVIDER_NAME, "article/#", ARTICLE_ID);
		mUriMatcher.addURI(PROVIDER_NAME, "topics/#", TOPIC_ARTICLES);
		mUriMatcher.addURI(PROVIDER_NAME, "issues/#", ISSUE_ARTICLES);
		mUriMatcher.addURI(PROVIDER_NAME, "favourites", FAVOURITES_ARTICLES);
		mUriMatcher.addURI(PROVIDER_NAME, "themes/#", THEME_ARTICLES);
		mUriMatcher.addURI(PROVIDER_NAME, "news/#", NEWS_ID);
		mUriMatcher.addURI(PROVIDER_NAME, "raw", RAW_QUERY);
		mUriMatcher.addURI(PROVIDER_NAME, "photos", PHOTOS);
	}
	
	/**
	 * Lists the articles of one topic, ordered by their topic sort column. LEFT JOINs keep
	 * articles that have no thumbnail, no topic or no topic image, and return nulls for the
	 * missing columns.
	 */
	public String getSelectTopicsSQLRequest(String mTopicId) {
		StringBuilder query = new StringBuilder();

		query.append("SELECT ").append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowId).append(", ");
		query.append(ArticlesTable.rowRubricId).append(", ");
		query.append(ArticlesTable.rowPicThumbnail).append(", ");
		query.append(ArticlesTable.rowDate).append(", ");
		query.append(ArticlesTable.rowPublishingId).append(", ");
		query.append(ArticlesTable.rowSubtitle).append(", ");
		query.append(ArticlesTable.rowTitle).append(", ");
		query.append(ArticlesTable.rowFullText).append(", ");
		query.append(ArticlesTable.rowIsFavouritesItem).append(", ");
		query.append(ArticlesTable.rowIsIssueItem).append(", ");
		query.append(ArticlesTable.rowSortTopics).append(", ");
		query.append(ArticlesTable.rowIsReview).append(", ");
		// The images table is joined twice under different aliases. images1 resolves the article's
		// thumbnail and images2 resolves its topic's big image, and the url1 and url2 aliases keep
		// the two URL columns apart in the cursor.
		query.append("images1.").append(ImagesTable.rowUrl).append(" AS url1, ");
		query.append(TopicsTable.rowImgBig).append(", ");
		query.append("images2.").append(ImagesTable.rowUrl).append(" AS url2 ");
		query.append("FROM ").append(ArticlesTable.tableName).append(" LEFT JOIN ");
		query.append(ImagesTable.tableName).append(" AS images1 ON ").append(ArticlesTable.tableName).append(".");
		query.append(ArticlesTable.rowPicThumbnail).append(" = images1.").append(ImagesTable.rowId);
		query.append(" LEFT JOIN ").append(TopicsTable.tableName).append(" ON ");
		query.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowRubricId).append(" = ");
		query.append(TopicsTable.tableName).append(".").append(TopicsTable.rowId);
		query.append(" LEFT JOIN ").append(ImagesTable.tableName).append(" AS images2 ON ");
		query.append(TopicsTable.tableName).append(".").append(TopicsTable.rowImgBig);
		query.append(" = images2.").append(ImagesTable.rowId);
		// Topic membership is stored as a pipe-delimited string such as "|3|7|". The pattern
		// '%|3|%' matches topic 3 but not 13, because the pipes on both sides mark the whole id.
		query.append(" WHERE ").append(ArticlesTable.rowIsTopicItem).append(" LIKE '%|").append(mTopicId).append("|%'");
		query.append(" ORDER BY ").append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowSortTopics).append(" ASC");

		return query.toString();
	}

	/**
	 * Same joins as the topic query, but it keeps only rows flagged as issue items whose issue id
	 * equals the argument, ordered by the article order column.
	 */
	private String getSelectIssuesSQLRequest(String issueId) {
		StringBuilder query = new StringBuilder();

		query.append("SELECT ").append(ArticlesTable.tableName);
		query.append(".").append(ArticlesTable.rowId).append(", ");
		query.append(ArticlesTable.rowRubricId).append(", ");
		query.append(ArticlesTable.rowPicThumbnail).append(", ");
		query.append(ArticlesTable.rowDate).append(", ");
		query.append(ArticlesTable.rowPublishingId).append(", ");
		query.append(ArticlesTable.rowSubtitle).append(", ");
		query.append(ArticlesTable.rowTitle).append(", ");
		query.append(ArticlesTable.rowFullText).append(", ");
		query.append(ArticlesTable.rowIsFavouritesItem).append(", ");
		query.append(ArticlesTable.rowIsIssueItem).append(", ");
		query.append(ArticlesTable.rowIsReview).append(", ");
		query.append("images1.").append(ImagesTable.rowUrl).append(" AS url1, ");
		query.append(TopicsTable.rowImgBig).append(", ");
		query.append("images2.").append(ImagesTable.rowUrl).append(" AS url2 ");
		query.append("FROM ").append(ArticlesTable.tableName).append(" LEFT JOIN ");
		query.append(ImagesTable.tableName).append(" AS images1 ON ");
		query.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowPicThumbnail);
		query.append(" = images1._id");
		query.append(" LEFT JOIN ").append(TopicsTable.tableName).append(" ON ");
		query.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowRubricId);
		query.append(" = ").append(TopicsTable.tableName).append(".").append(TopicsTable.rowId);
		query.append(" LEFT JOIN ").append(ImagesTable.tableName).append(" AS images2 ON ");
		query.append(TopicsTable.tableName).append(".").append(TopicsTable.rowImgBig);
		query.append(" = images2._id");
		query.append(" WHERE ").append(ArticlesTable.rowIsIssueItem).append(" = 1 AND ");
		query.append(ArticlesTable.rowIssueId).append(" = ");
		query.append(issueId).append(" ORDER BY ").append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowOrder).append(" ASC");

		return query.toString();
	}

	/**
	 * Theme counterpart of the issue query: it filters on the themes flag and theme id and also
	 * selects the themes flag column.
	 */
	private String getSelectThemesSQLRequest(String themeId) {
		StringBuilder query = new StringBuilder();

		query.append("SELECT ").append(ArticlesTable.tableName);
		query.append(".").append(ArticlesTable.rowId).append(", ");
		query.append(ArticlesTable.rowRubricId).append(", ");
		query.append(ArticlesTable.rowPicThumbnail).append(", ");
		query.append(ArticlesTable.rowDate).append(", ");
		query.append(ArticlesTable.rowPublishingId).append(", ");
		query.append(ArticlesTable.rowSubtitle).append(", ");
		query.append(ArticlesTable.rowTitle).append(", ");
		query.append(ArticlesTable.rowFullText).append(", ");
		query.append(ArticlesTable.rowIsFavouritesItem).append(", ");
		query.append(ArticlesTable.rowIsIssueItem).append(", ");
		query.append(ArticlesTable.rowIsThemesItem).append(", ");
		query.append(ArticlesTable.rowIsReview).append(", ");
		query.append("images1.").append(ImagesTable.rowUrl).append(" AS url1, ");
		query.append(TopicsTable.rowImgBig).append(", ");
		query.append("images2.").append(ImagesTable.rowUrl).append(" AS url2 ");
		query.append("FROM ").append(ArticlesTable.tableName).append(" LEFT JOIN ");
		query.append(ImagesTable.tableName).append(" AS images1 ON ");
		query.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowPicThumbnail);
		query.append(" = images1._id");
		query.append(" LEFT JOIN ").append(TopicsTable.tableName).append(" ON ");
		query.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowRubricId);
		query.append(" = ").append(TopicsTable.tableName).append(".").append(TopicsTable.rowId);
		query.append(" LEFT JOIN ").append(ImagesTable.tableName).append(" AS images2 ON ");
		query.append(TopicsTable.tableName).append(".").append(TopicsTable.rowImgBig);
		query.append(" = images2._id");
		query.append(" WHERE ").append(ArticlesTable.rowIsThemesItem).append(" = 1 AND ");
		query.append(ArticlesTable.rowThemeId).append(" = ");
		query.append(themeId).append(" ORDER BY ").append(ArticlesTable.tableName).append(".").append(
				ArticlesTable.rowOrder).append(" ASC");

		return query.toString();
	}

	/**
	 * Lists every article flagged as a news item, ordered by its news sort column, with the same
	 * two image joins.
	 */
	private String getSelectNewsSQLRequest() {
		StringBuilder query = new StringBuilder();

		query.append("SELECT ").append(ArticlesTable.tableName);
		query.append(".").append(ArticlesTable.rowId).append(", ");
		query.append(ArticlesTable.rowRubricId).append(", ");
		query.append(ArticlesTable.rowPicThumbnail).append(", ");
		query.append(ArticlesTable.rowDate).append(", ");
		query.append(ArticlesTable.rowSubtitle).append(", ");
		query.append(ArticlesTable.rowPublishingId).append(", ");
		query.append(ArticlesTable.rowTitle).append(", ");
		query.append(ArticlesTable.rowPublishingId).append(", ");
		query.append(ArticlesTable.rowFullText).append(", ");
		query.append(ArticlesTable.rowIsFavouritesItem).append(", ");
		query.append(ArticlesTable.rowIsIssueItem).append(", ");
		query.append(ArticlesTable.rowSortNews).append(", ");
		query.append(ArticlesTable.rowIsReview).append(", ");
		query.append("images1.").append(ImagesTable.rowUrl).append(" AS url1, ");
		query.append(TopicsTable.rowImgBig).append(", ");
		query.append("images2.").append(ImagesTable.rowUrl).append(" AS url2 ");
		query.append("FROM ").append(ArticlesTable.tableName).append(" LEFT JOIN ");
		query.append(ImagesTable.tableName).append(" AS images1 ON ");
		query.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowPicThumbnail);
		query.append(" = images1._id");
		query.append(" LEFT JOIN ").append(TopicsTable.tableName).append(" ON ");
		query.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowRubricId);
		query.append(" = ").append(TopicsTable.tableName).append(".").append(TopicsTable.rowId);
		query.append(" LEFT JOIN ").append(ImagesTable.tableName).append(" AS images2 ON ");
		query.append(TopicsTable.tableName).append(".").append(TopicsTable.rowImgBig);
		query.append(" = images2._id");
		query.append(" WHERE ").append(ArticlesTable.rowIsNewsItem).append(" = 1 ORDER BY ");
		query.append(ArticlesTable.rowSortNews).append(" ASC");

		return query.toString();
	}

	/**
	 * Fetches one article's detail row. The photos join only accepts the gallery photo whose order
	 * is 0, and the images table then turns that photo's big picture id into a URL.
	 */
	private String getSelectNewsOneSQLRequest(String mArticleId) {
		StringBuilder query = new StringBuilder();

		query.append("SELECT ").append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowId).append(", ");
		query.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowTitle).append(", ");
		query.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowSubtitle).append(", ");
		query.append(ArticlesTable.rowDescription).append(", ");
		query.append(ArticlesTable.rowThemesLink).append(", ");
		query.append(ArticlesTable.rowPublishingId).append(", ");
		query.append(ArticlesTable.rowFullText).append(", ");
		query.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowGalleryId).append(", ");
		query.append(ArticlesTable.rowIsIssueItem).append(", ");
		query.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowIsFavouritesItem).append(", ");
		query.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowDate).append(", ");
		query.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowStatPage).append(", ");
		query.append(PhotosTable.rowCount).append(", ");
		query.append(PhotosTable.rowOwner).append(", ");
		query.append(PhotosTable.rowPicBig).append(", ");
		query.append(ImagesTable.rowUrl).append(", ");
		query.append(ArticlesTable.rowPicThumbnail);

		query.append(" FROM ");
		query.append(ArticlesTable.tableName);
		query.append(" LEFT JOIN ");
		query.append(PhotosTable.tableName);
		query.append(" ON ");
		query.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowGalleryId);
		query.append(" = ");
		query.append(PhotosTable.tableName).append(".").append(PhotosTable.rowGalleryId);
		query.append(" AND ");
		query.append(PhotosTable.tableName).append(".").append(PhotosTable.rowPhotoOrder);
		query.append(" = 0");
		query.append(" LEFT JOIN ");
		query.append(ImagesTable.tableName);
		query.append(" ON ");
		query.append(PhotosTable.tableName).append(".").append(PhotosTable.rowPicBig);
		query.append(" = ");
		query.append(ImagesTable.tableName).append(".").append(ImagesTable.rowId);
		query.append(" WHERE ");
		query.append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowId);
		query.append(" = ");
		query.append(mArticleId);
		query.append(" AND ");
		// An article whose full text has not been stored yet yields an empty cursor here.
		query.append(ArticlesTable.rowFullText).append(" IS NOT NULL");

		return query.toString();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		String[] projection = new String[] { ArticlesTable.rowId,
				ArticlesTable.rowIsFavouritesItem, ArticlesTable.rowIsIssueItem, ArticlesTable.rowIsNewsItem, ArticlesTable.rowIsTopicItem };
		Cursor cursor = null;

		ContentValues values = new ContentValues();

		switch (mUriMatcher.match(uri)) {
			// Clears only the news flag for this article id, so its other memberships remain.
			case ARTICLE_ID:
				values.put(ArticlesTable.rowIsNewsItem, 0);
				cursor = mDatabase.query(ArticlesTable.tableName, projection, ArticlesTable.rowId + " = " + uri.getPathSegments().get(1), null, null, null, null);
				mDatabase.update(ArticlesTable.tableName, values, ArticlesTable.rowId + " = " + uri.getPathSegments().get(1), null);
				break;
			case TOPIC_ARTICLES:
				// Each member of the topic has the "|id|" segment in its topic string collapsed to
				// a single pipe. For example, removing topic 3 turns "|3|7|" into "|7|" and "|3|"
				// into "|", and "|" counts as no topics in the cleanup below.
				cursor = mDatabase.query(ArticlesTable.tableName, projection, ArticlesTable.rowIsTopicItem + " LIKE '%|" + uri.getPathSegments().get(1) + "|%'", null, null, null, null);
				while (cursor.moveToNext()) {
					values.clear();
					values.put(ArticlesTable.rowIsTopicItem, cursor.getString(cursor.getColumnIndex(ArticlesTable.rowIsTopicItem)).replace("|" + uri.getPathSegments().get(1) + "|", "|"));
					mDatabase.update(ArticlesTable.tableName, values, ArticlesTable.rowId + " = " + cursor.getString(cursor.getColumnIndex(ArticlesTable.rowId)), null);
				}
				break;
			case ISSUE_ARTICLES:
				// Clears the issue flag on every article of this issue; the stored issue id itself
				// is left in place.
				values.put(ArticlesTable.rowIsIssueItem, 0);
				cursor = mDatabase.query(ArticlesTable.tableName, projection, ArticlesTable.rowIssueId + " = " + uri.getPathSegments().get(1), null, null, null, null);
				mDatabase.update(ArticlesTable.tableName, values, ArticlesTable.rowIssueId + " = " + uri.getPathSegments().get(1), null);
				break;
			case FAVOURITES_ARTICLES:
				values.put(ArticlesTable.rowIsFavouritesItem, 0);
				// The caller's selection picks the rows for both the query and the update, so the
				// cleanup loop checks exactly the rows that were unflagged.
				cursor = mDatabase.query(ArticlesTable.tableName, projection, selection, selectionArgs, null, null, null);
				mDatabase.update(ArticlesTable.tableName, values, selection, selectionArgs);
				break;
			// The raw code and unmatched URIs leave the cursor null, so the method returns 0
			// without changing anything.
			case RAW_QUERY:
				break;
			default:
				
		}
		if (cursor == null)
			return count;
		// The cursor was opened before the update. Re-running it makes the flag columns read below
		// reflect the cleared membership.
		cursor.requery();
		
		// Remove articles that no longer belong to any list
		while (cursor.moveToNext()) {
			// A row is deleted only when every flag is 0 and its topic string is exactly "|". A
			// row still holding "|7|" or a set favourites flag survives.
			if (cursor.getInt(cursor.getColumnIndex(ArticlesTable.rowIsFavouritesItem)) == 0
					&& cursor.getInt(cursor.getColumnIndex(ArticlesTable.rowIsIssueItem)) == 0
					&& cursor.getString(cursor.getColumnIndex(ArticlesTable.rowIsTopicItem)).equals("|")
					&& cursor.getInt(cursor.getColumnIndex(ArticlesTable.rowIsNewsItem)) == 0) {
				count += mDatabase.delete(ArticlesTable.tableName, ArticlesTable.rowId + " = " + cursor.getString(cursor.getColumnIndex(ArticlesTable.rowId)), null);
			}
		}
		cursor.close();
		
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Only news, article/#, topics/#, issues/# and favourites have a type. Themes, news/#,
		// raw, photos and the bare URI all throw.
		String result;
		switch (mUriMatcher.match(uri)) {
		case NEWS:
			result = LIST_MIME;
			break;
			
		case ARTICLE_ID:
			result = SINGLE_MIME;
			break;
			
		case TOPIC_ARTICLES:
			result = LIST_MIME;
			break;
			
		case ISSUE_ARTICLES:
			result = LIST_MIME;
			break;
			
		case FAVOURITES_ARTICLES:
			result = LIST_MIME;
			break;
			
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowID;
		Cursor cursor;
		Uri insertUri = null;

		// The raw and photos codes insert the values unchanged and notify no one.
		// SQLiteDatabase.insert returns -1 on failure, and that -1 is then appended to the
		// returned URI.
		if(mUriMatcher.match(uri) == RAW_QUERY) {
			Log.e("Article", "insert");
			rowID = mDatabase.insert(ArticlesTable.tableName, "", values);
			insertUri = ContentUris.withAppendedId(Uri.parse("content://" + PROVIDER_NAME + "/" + SUFFIX_ARTICLE), rowID);
			
			return insertUri;
		}
		else if(mUriMatcher.match(uri) == PHOTOS) {
			rowID = mDatabase.insert(PhotosTable.tableName, "", values);
			insertUri = ContentUris.withAppendedId(Uri.parse("content://" + PROVIDER_NAME + "/" + SUFFIX_PHOTOS), rowID);
			
			return insertUri;
		}

		// The values must carry the article id. Whether a row with that id already exists decides
		// between inserting a new row and adding membership to the existing one.
		cursor = mDatabase.query(ArticlesTable.tableName, new String[] { ArticlesTable.rowId,
				ArticlesTable.rowIsFavouritesItem, ArticlesTable.rowIsIssueItem, ArticlesTable.rowIsNewsItem, ArticlesTable.rowIsTopicItem }, ArticlesTable.rowId + " = " + values.getAsString(ArticlesTable.rowId), null, null, null, null);
		
		// For a new row, the target list's membership is written into the values first. A new
		// topic member starts with the string "|id|".
		if(cursor.getCount() == 0) {
			switch (mUriMatcher.match(uri)) {
				case NEWS:
					values.put(ArticlesTable.rowIsNewsItem, 1);
					break;
				case TOPIC_ARTICLES:
					values.put(ArticlesTable.rowIsTopicItem, "|" + uri.getPathSegments().get(1) + "|");
					break;
				case ISSUE_ARTICLES:
					values.put(ArticlesTable.rowIsIssueItem, 1);
					values.put(ArticlesTable.rowIssueId, uri.getPathSegments().get(1));
					break;
				// Favourites falls through into the empty default, which adds nothing further.
				case FAVOURITES_ARTICLES:
					values.put(ArticlesTable.rowIsFavouritesItem, 1);
				default:
			}
			
			rowID = mDatabase.insert(ArticlesTable.tableName, "", values);
			
			// On success the new article URI is notified. A failed insert skips this, closes the
			// cursor below and throws SQLException.
			if(rowID > 0) {
				insertUri = Uri.withAppendedPath(CONTENT_URI, SUFFIX_ARTICLE + "/" + String.valueOf(rowID));
				getContext().getContentResolver().notifyChange(insertUri, null);
				cursor.close();
				
				return insertUri;
			}
		}
		else {
			// For an existing row, only the target list's columns are added to the values, so
			// memberships in other lists are not touched unless the caller supplies those columns.
			switch (mUriMatcher.match(uri)) {
			case NEWS:
				values.put(ArticlesTable.rowIsNewsItem, 1);
				break;

			case TOPIC_ARTICLES:
				// Appends the topic id to the stored string, for example "|3|" plus "7|" becomes
				// "|3|7|". If the id is already present, the topic column is left out of the
				// values and the stored string is kept.
				cursor.moveToFirst();
				String temp = cursor.getString(cursor.getColumnIndex(ArticlesTable.rowIsTopicItem));
				if(!temp.contains("|" + uri.getPathSegments().get(1) + "|")) {
					temp += uri.getPathSegments().get(1) + "|";
					values.put(ArticlesTable.rowIsTopicItem, temp);
				}
				break;

			case ISSUE_ARTICLES:
				values.put(ArticlesTable.rowIsIssueItem, 1);
				values.put(ArticlesTable.rowIssueId, uri.getPathSegments().get(1));
				break;

			case FAVOURITES_ARTICLES:
				values.put(ArticlesTable.rowIsFavouritesItem, 1);
			default:
				break;
			}
			
			// The row is updated by the id from the values. If no row changes, control falls to
			// the SQLException at the end.
			if (mDatabase.update(ArticlesTable.tableName,
					values,
					ArticlesTable.rowId + " = " + values.getAsString(ArticlesTable.rowId),
					null) > 0) {
				insertUri = Uri.withAppendedPath(CONTENT_URI, SUFFIX_ARTICLE + "/" + values.getAsString(ArticlesTable.rowId));
				getContext().getContentResolver().notifyChange(insertUri, null);
				cursor.close();
				
				return insertUri;
			}
		}
		
		cursor.close();

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Keeps the context so query can register notification URIs with its content resolver.
		// Returning false reports that the provider failed to start when no database was obtained.
		mContext = getContext();
		mDatabase = DatabaseHelper.getInstance(mContext).getWritableDatabase();
		if (mDatabase == null)
			return false;
		else
			return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		
		switch (mUriMatcher.match(uri)) {
		case NEWS:
			cursor = mDatabase.rawQuery(getSelectNewsSQLRequest(), null);
			break;

		case TOPIC_ARTICLES:
			cursor = mDatabase.rawQuery(getSelectTopicsSQLRequest(uri.getPathSegments().get(1)), null);
			break;

		case ISSUE_ARTICLES:
			cursor = mDatabase.rawQuery(getSelectIssuesSQLRequest(uri.getPathSegments().get(1)), null);
			break;
			
		case THEME_ARTICLES:
			cursor = mDatabase.rawQuery(getSelectThemesSQLRequest(uri.getPathSegments().get(1)), null);
			break;
			
		case NEWS_ID:
			cursor = mDatabase.rawQuery(getSelectNewsOneSQLRequest(uri.getPathSegments().get(1)), null);
			break;
			
		case RAW_QUERY:
			// The caller's selection string is run as a complete SQL statement, and no arguments
			// are bound.
			cursor = mDatabase.rawQuery(selection, null);
			break;
			
		case PHOTOS:
			cursor = mDatabase.query(PhotosTable.tableName,
					projection, 
					selection, 
					selectionArgs, 
					null, 
					null, 
					sortOrder);
			break;
		default:
			break;
		}
		// Unmatched URIs return null. Otherwise the cursor watches the requested URI, so a
		// notifyChange on that URI tells its observers to reload.
		if (cursor != null)
			cursor.setNotificationUri(mContext.getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		
		switch(mUriMatcher.match(uri)) {
		case RAW_QUERY:
			count = mDatabase.update(ArticlesTable.tableName,
					values,
					selection,
					selectionArgs);
			break;
			
		case PHOTOS:
			count = mDatabase.update(PhotosTable.tableName,
					values,
					selection,
					selectionArgs);
			break;
			
		default:
			// Every other code, including unmatched URIs, updates the articles table with the
			// caller's selection, ignoring any id in the path. The URI is notified only when at
			// least one row changed.
			count = mDatabase.update(ArticlesTable.tableName,
					values,
					selection,
					selectionArgs);
			
			if(count > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		
		return count;
	}
}
