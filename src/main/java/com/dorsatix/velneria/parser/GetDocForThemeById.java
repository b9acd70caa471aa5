/*
 * Reads a parsed property-list response for one theme and writes it to the local database, with
 * all the work done in the constructor. Each entry of the "Documents" array is unpacked and looked
 * up by ID in the articles table. A missing row is inserted, while an existing one is updated only
 * when something relevant differs. Afterwards, the theme flag is cleared on this theme's articles
 * that were not received, and the theme's local ID is set from the service message. Every database
 * call is made while holding the lock on DatabaseHelper.class.
 */
package com.dorsatix.velneria.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorsatix.velneria.core.ServiceMessage;
import com.dorsatix.velneria.database.ArticlesTable;
import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.ThemesTable;
import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.plist.PListArray;
import com.dorsatix.velneria.plist.PListDate;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListInteger;
import com.dorsatix.velneria.plist.PListString;

import java.util.Date;

/**
 * Stores the documents of one theme in the articles table, marks them as theme items and updates
 * the theme's local change ID.
 */
public class GetDocForThemeById {
	private static String PARAM_THEME = "Theme";
	private static String PARAM_DOCUMENT = "Documents";
	private static String PARAM_ID = "ID";
	private static String PARAM_PUBLISHING_ID = "PublishingID";
	private static String PARAM_ISSUE_ID = "IssueID";
	private static String PARAM_TITLE = "Title";
	private static String PARAM_SUB_TITLE = "SubTitle";
	private static String PARAM_PUB_DATE = "PubDate";
	private static String PARAM_RUBRICS = "Rubrics";
	private static String PARAM_RUBRICS_ID = "ID";
	private static String PARAM_TIMESTAMP = "TimeStamp";
	private static String PARAM_PHOTO = "Photo";
	private static String PARAM_PIC_THUMBNAIL = "PicThumbnail";
	
	/**
	 * Document IDs in the order received; after the loop they build the predicate that clears
	 * stale theme flags.
	 */
	private int[] id;
	/**
	 * These per-document values are overwritten on every pass, so after construction they hold
	 * only the last document's values.
	 */
	private int publishingId;
	private int issueId;
	private int topicId;
	private String title;
	private String subTitle;
	private Date pubDate;
	private int timeStamp;
	private String picThumbnail;
	
	/**
	 * Theme flag and timestamp read from the existing row, used to decide whether a rewrite is
	 * needed.
	 */
	private int dbStatus;
	private int dbTimeStamp;
	
	Context context;
	
	private int size;
	
	/**
	 * The plist must be a dictionary holding a "Theme" dictionary with an integer "ID" and a
	 * "Documents" array of dictionaries. Each document is committed in its own transaction, so if
	 * a later entry fails to cast, the earlier ones stay stored.
	 */
	public GetDocForThemeById(Object plist, Context context, ServiceMessage serviceMessage) {
		this.context = context;
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		
		int themeId = ((PListInteger) ((PListDictionary) ((PListDictionary) plist).get(PARAM_THEME)).get(PARAM_ID)).Value;
		// With an empty array the loop is skipped, and the predicate built below matches every
		// article of the theme, so all of them lose the theme flag.
		size = ((PListArray) ((PListDictionary) plist).get(PARAM_DOCUMENT)).size();
		id = new int[size];
		for (int i = 0; i < size; i++) {
			ContentValues cv = new ContentValues();
			id[i] = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) plist).get(PARAM_DOCUMENT)).get(i)).get(PARAM_ID)).Value;
			publishingId = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) plist).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PUBLISHING_ID)).Value;
			issueId = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) plist).get(PARAM_DOCUMENT)).get(i)).get(PARAM_ISSUE_ID)).Value;
			title = ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) plist).get(PARAM_DOCUMENT)).get(i)).get(PARAM_TITLE)).Value;
			subTitle = ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) plist).get(PARAM_DOCUMENT)).get(i)).get(PARAM_SUB_TITLE)).Value;
			pubDate = ((PListDate) ((PListDictionary) ((PListArray) ((PListDictionary) plist).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PUB_DATE)).Value;
			// Reset for each document so that an entry without rubrics gets 0 rather than the
			// previous entry's value; only the first rubric's ID is kept.
			topicId = 0;
			if (((PListArray) ((PListDictionary) ((PListArray) ((PListDictionary) plist).get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)) != null
					&& ((PListArray) ((PListDictionary) ((PListArray) ((PListDictionary) plist).get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)).size() > 0) {
				topicId = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) ((PListArray) ((PListDictionary) plist).get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)).get(0)).get(PARAM_RUBRICS_ID)).Value;
			}
			timeStamp = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) plist).get(PARAM_DOCUMENT)).get(i)).get(PARAM_TIMESTAMP)).Value;
			// Reset to empty so that a document without a "Photo" dictionary does not inherit the
			// previous thumbnail.
			picThumbnail = "";
			if (((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) plist).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO)) != null) {
				picThumbnail = ((PListString) ((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) plist).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO)).get(PARAM_PIC_THUMBNAIL)).Value;
			}
			
			Cursor cursor;
			// Only the columns needed for the change check are read, matching the single row with
			// this document's ID.
			synchronized (DatabaseHelper.class) {
				cursor = db.query(ArticlesTable.tableName, 
						new String[] {ArticlesTable.rowId, ArticlesTable.rowTimeStamp, ArticlesTable.rowIsThemesItem, ArticlesTable.rowIsIssueItem, ArticlesTable.rowThemeId}, 
						ArticlesTable.rowId+" = "+String.valueOf(id[i]), null, null, null, null);
			}
			
			// Order is the position in the received list, so the third document gets 2.
			cv.put(ArticlesTable.rowOrder, i);
			cv.put(ArticlesTable.rowId, id[i]);
			cv.put(ArticlesTable.rowPublishingId, publishingId);
			cv.put(ArticlesTable.rowIssueId, issueId);
			cv.put(ArticlesTable.rowTitle, title);
			cv.put(ArticlesTable.rowSubtitle, subTitle);
			cv.put(ArticlesTable.rowDate, DateTimeHelper.getISOString(pubDate));
			cv.put(ArticlesTable.rowRubricId, topicId);
			cv.put(ArticlesTable.rowThemeId, themeId);
			cv.put(ArticlesTable.rowTimeStamp, timeStamp);
			cv.put(ArticlesTable.rowIsThemesItem, 1);
			
			// An existing row means update-if-changed; otherwise the document is new and is
			// inserted.
			if (cursor.getCount() != 0 && cursor.moveToFirst()) {
				dbStatus = cursor.getInt(cursor.getColumnIndex(ArticlesTable.rowIsThemesItem));
				dbTimeStamp = cursor.getInt(cursor.getColumnIndex(ArticlesTable.rowTimeStamp));
				int dbThemeId = cursor.getInt(cursor.getColumnIndex(ArticlesTable.rowThemeId));
				cursor.close();
				
				// The thumbnail is stored again only when the timestamps differ, for example 5 in
				// the database and 7 received. Otherwise cv has no thumbnail key, and an update
				// leaves the stored column as it is.
				if (dbTimeStamp != timeStamp) cv.put(ArticlesTable.rowPicThumbnail, ImagesTable.insertImage(db, picThumbnail));
				
				// The row is rewritten only if it was not yet a theme item of this theme or its
				// timestamp changed. An unchanged row keeps its old order even if its position in
				// the list moved.
				if (dbStatus != 1 || dbThemeId != themeId || dbTimeStamp != timeStamp) {
					try {
						db.beginTransaction();
						synchronized (DatabaseHelper.class) {
							db.update(ArticlesTable.tableName, cv, ArticlesTable.rowId+" = "+String.valueOf(id[i]), null);
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
			} else {
				cursor.close();
				
				// A new document always has its thumbnail stored, even when picThumbnail is empty.
				cv.put(ArticlesTable.rowPicThumbnail, ImagesTable.insertImage(db, picThumbnail));
				
				try {
					db.beginTransaction();
					synchronized (DatabaseHelper.class) {
						db.insert(ArticlesTable.tableName, null, cv);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			// The values are cleared after each document is written.
			cv.clear();
		}
		
		ContentValues cv1 = new ContentValues();
		cv1.put(ArticlesTable.rowIsThemesItem, 0);
		
		// Articles of this theme that are not in the received list lose their theme flag
		StringBuilder predicate = new StringBuilder();
		predicate.append(ArticlesTable.rowThemeId+" = "+String.valueOf(themeId)); 
		
		ContentValues cv2 = new ContentValues();
		cv2.put(ThemesTable.rowLocalId, serviceMessage.getLastChangeId());
		
		// For a theme 4 with received IDs 10 and 12, this yields "<themeId> = 4 AND <id> <> 10 AND
		// <id> <> 12" using the table's column names.
		for (int i = 0; i < id.length; i++) {
			predicate.append(" AND ");
			predicate.append(ArticlesTable.rowId+" <> "+String.valueOf(id[i]));
		}
								
		// Both updates share one transaction, so clearing the flags and recording the change ID
		// either commit together or not at all.
		try {
			db.beginTransaction();
			synchronized (DatabaseHelper.class) {
				db.update(ArticlesTable.tableName, cv1, predicate.toString(), null);
				// The local ID of the theme row is set to the service message's last change ID.
				db.update(ThemesTable.tableName, cv2, ThemesTable.rowThemesId+" = "+String.valueOf(themeId), null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		// The handle obtained at the start is closed only after every write above has finished.
		db.close();
	}
}
