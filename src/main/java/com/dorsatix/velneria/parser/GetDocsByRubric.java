/*
 * Stores the article list of one rubric in the local articles table and records rubric membership
 * in a pipe-delimited string column, e.g. "|4|7|" for an article in rubrics 4 and 7. For each
 * entry of the "Document" array the constructor reads the fields and takes the first rubric ID as
 * the topic. It then inserts the article, or updates either the whole row or only its sort
 * position. After the loop it removes that topic ID from the membership string of every matching
 * article that is not in the response. The private update helper performs a single-row update in
 * its own transaction.
 */
package com.dorsatix.velneria.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorsatix.velneria.core.ServiceMessage;
import com.dorsatix.velneria.database.ArticlesTable;
import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.plist.PListArray;
import com.dorsatix.velneria.plist.PListDate;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListInteger;
import com.dorsatix.velneria.plist.PListString;

import java.util.Date;

public class GetDocsByRubric {
	// <editor-fold defaultstate="collapsed" desc="DECLARATION PARAM IN PLIST">
	private static String PARAM_DOCUMENT =      "Document";
	private static String PARAM_ID =            "ID";
	private static String PARAM_PUBLISHING_ID = "PublishingID";
	private static String PARAM_ISSUE_ID =      "IssueID";
	private static String PARAM_TITLE =         "Title";
	private static String PARAM_SUB_TITLE =     "SubTitle";
	private static String PARAM_PUB_DATE =      "PubDate";
	private static String PARAM_RUBRICS =       "Rubrics";
	private static String PARAM_RUBRICS_ID =    "ID";
	private static String PARAM_TIMESTAMP =     "TimeStamp";
	private static String PARAM_PHOTO =         "Photo";
	private static String PARAM_PIC_THUMBNAIL = "PicThumbnail";
	// </editor-fold>

	Context context;

	/**
	 * Article IDs in response order, reused to exclude these articles from the cleanup query.
	 */
	private int[] id;
	private int publishingId;
	private int issueId;
	private String title;
	private String subTitle;
	private Date pubDate;
	/**
	 * First rubric ID of the current document; after the loop the last document's value drives the
	 * cleanup, which assumes all documents share it.
	 */
	private int topicId;
	private int timeStamp;
	private String picThumbnail;
	private int size;

	/**
	 * Stored membership string such as "|4|7|", read as text, unlike the integer issue mark.
	 */
	private String dbStatus;
	private int dbTimeStamp;

	/**
	 * obj must be a PListDictionary holding a "Document" PListArray of dictionaries whose entries
	 * have the types cast below.
	 */
	public GetDocsByRubric(Object obj, Context context, ServiceMessage errorPList) {
		this.context = context;
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

		size = ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).size();
		id = new int[size];
		for (int i = 0; i < size; i++) {
			ContentValues newsValues = new ContentValues();
			id[i] = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_ID)).Value;
			publishingId = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PUBLISHING_ID)).Value;
			issueId = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_ISSUE_ID)).Value;
			title = ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_TITLE)).Value;
			subTitle = ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_SUB_TITLE)).Value;
			pubDate = ((PListDate) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PUB_DATE)).Value;
			// Reset for each document; an article without rubrics gets topic 0 and is recorded as
			// "|0|".
			topicId = 0;
			// берём первую рубрику статьи, если рубрики есть
			if (((PListArray) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)) != null
					&& ((PListArray) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)).size() != 0) {
				// Only the first rubric counts; further rubrics of the article are ignored.
				topicId = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)).get(0)).get(PARAM_RUBRICS_ID)).Value;
			}
			timeStamp = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_TIMESTAMP)).Value;
			// Empty thumbnail when the document has no Photo dictionary.
			picThumbnail = "";
			if (((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO)) != null) {
				picThumbnail = ((PListString) ((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO)).get(PARAM_PIC_THUMBNAIL)).Value;
			}

			// проверяем есть ли такая статья в бд
			Cursor cursor = null;
			synchronized (DatabaseHelper.class) {
				cursor = db.query(ArticlesTable.tableName, new String[] {
					ArticlesTable.rowId, ArticlesTable.rowTimeStamp, ArticlesTable.rowIsTopicItem},
					ArticlesTable.rowId + " = " + String.valueOf(id[i]), null, null, null, null);
			}
			// заполняем бд
			newsValues.put(ArticlesTable.rowId, id[i]);
			newsValues.put(ArticlesTable.rowPublishingId, publishingId);
			newsValues.put(ArticlesTable.rowIssueId, issueId);
			newsValues.put(ArticlesTable.rowTitle, title);
			newsValues.put(ArticlesTable.rowSubtitle, subTitle);
			newsValues.put(ArticlesTable.rowDate, DateTimeHelper.getISOString(pubDate));
			newsValues.put(ArticlesTable.rowRubricId, topicId);
			newsValues.put(ArticlesTable.rowTimeStamp, timeStamp);
			// порядок сортировки для статей данной рубрики
			newsValues.put(ArticlesTable.rowSortTopics, i);

			// Existing row: the cursor is read and closed before any write.
			if (cursor.getCount() != 0) {	// в случае если такая статья уже есть
				cursor.moveToFirst();
				dbStatus = cursor.getString(cursor.getColumnIndex(ArticlesTable.rowIsTopicItem));
				dbTimeStamp = cursor.getInt(cursor.getColumnIndex(ArticlesTable.rowTimeStamp));
				cursor.close();
				// если изменилось время то добавляем
				if (dbTimeStamp != timeStamp) {
					// A changed timestamp stores a new thumbnail value and clears the stored full
					// text.
					newsValues.put(ArticlesTable.rowPicThumbnail, ImagesTable.insertImage(db, picThumbnail));
					newsValues.putNull(ArticlesTable.rowFullText);
					Log.e("KOMM", "update timeStamp Topics");
				}
				// Already a member and unchanged: only rowSortTopics is rewritten to the new
				// position i, so the other columns keep their stored values.
				if ((dbStatus.contains("|" + String.valueOf(topicId) + "|")) && (dbTimeStamp == timeStamp)) {
					// обновляем только порядок сортировки
					ContentValues cv = new ContentValues();
					cv.put(ArticlesTable.rowSortTopics, i);
					update(db, cv, id[i]);
				}
				else {
					// Appends the topic to the stored string, whose trailing pipe supplies the
					// delimiter: "|4|" with topicId 7 becomes "|4|7|". When the marker is present
					// but the timestamp changed, the string is left out of the values and stays as
					// stored.
					if (!dbStatus.contains("|" + String.valueOf(topicId) + "|")) {
						newsValues.put(ArticlesTable.rowIsTopicItem, dbStatus + String.valueOf(topicId) + "|");
					}
					update(db, newsValues, id[i]);
				}
			}
			else {							// такой статьи еще нет в бд
				cursor.close();
				// New article: membership starts with just this topic, e.g. "|7|".
				newsValues.put(ArticlesTable.rowIsTopicItem, "|" + String.valueOf(topicId) + "|");
				newsValues.put(ArticlesTable.rowPicThumbnail, ImagesTable.insertImage(db, picThumbnail));
				try {
					db.beginTransaction();
					synchronized (DatabaseHelper.class) {
						db.insert(ArticlesTable.tableName, null, newsValues);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			newsValues.clear();

		}
		// стираем признак рубрики у статей которых нет в ответе от сервера
		// ищем статьи с данным признаком
		StringBuilder query = new StringBuilder();
		// Example: topicId 7 and IDs 5 and 9 give rowIsTopicItem LIKE '%|7|%' AND rowId <> 5 AND
		// rowId <> 9. The pipes around the ID keep 7 from matching 17 or 70.
		query.append(ArticlesTable.rowIsTopicItem + " LIKE '%|" + String.valueOf(topicId) + "|%'");
		for (int i = 0; i < id.length; i++) {
			query.append(" AND ");
			query.append(ArticlesTable.rowId + " <> " + String.valueOf(id[i]));
		}
		Cursor cursor = null;
		synchronized (DatabaseHelper.class) {
			cursor = db.query(ArticlesTable.tableName, new String[] {ArticlesTable.rowId, ArticlesTable.rowIsTopicItem},
				query.toString(), null, null, null, null);
		}
		ContentValues newsValues = new ContentValues();
		while (cursor.moveToNext()) {
			String isTopicItem = cursor.getString(cursor.getColumnIndex(ArticlesTable.rowIsTopicItem));
			// Replacing "|7|" with "|" keeps the delimiters intact: "|4|7|9|" becomes "|4|9|", and
			// "|7|" becomes "|".
			isTopicItem = isTopicItem.replace("|" + String.valueOf(topicId) + "|", "|");
			newsValues.put(ArticlesTable.rowIsTopicItem, isTopicItem);

			try {
				// Each row is updated in its own transaction while the query cursor stays open
				// until the loop ends.
				db.beginTransaction();
				synchronized (DatabaseHelper.class) {
					db.update(ArticlesTable.tableName, newsValues, ArticlesTable.rowId + " = "
							+ String.valueOf(cursor.getInt(cursor.getColumnIndex(ArticlesTable.rowId))), null);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			newsValues.clear();
		}
		cursor.close();
		// The database is closed only after the cursor.
		db.close();
	}

	/**
	 * Updates the row with the given ID, changing only the columns present in newsValues, inside
	 * its own transaction and under the class lock. If update throws before
	 * setTransactionSuccessful, endTransaction in finally rolls the change back.
	 */
	private void update(SQLiteDatabase db, ContentValues newsValues, int id) {
		try {
			db.beginTransaction();
			synchronized (DatabaseHelper.class) {
				db.update(ArticlesTable.tableName, newsValues, ArticlesTable.rowId + " = " + String.valueOf(id), null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
