/*
 * Stores the article list of one issue, received as a parsed property-list response, in the local
 * articles table and marks those articles as belonging to the issue. The constructor does all the
 * work. For each entry of the "Document" array it reads the fields and looks the article up by ID,
 * then inserts it, or updates it only when its issue mark is missing or its timestamp changed.
 * After the loop it clears the issue mark from the other articles of the same publishing ID that
 * are absent from the response. It then writes the service's last change ID to the issue row and
 * closes the database before returning.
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
import com.dorsatix.velneria.database.IssuesTable;
import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.plist.PListArray;
import com.dorsatix.velneria.plist.PListDate;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListInteger;
import com.dorsatix.velneria.plist.PListString;

import java.util.Date;

public class GetDocsByIssue {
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
	 * Article IDs in response order; kept after the loop to build the exclusion list of the
	 * cleanup update.
	 */
	private int[] id;
	/**
	 * publishingId and issueId are overwritten for every document, so after the loop they hold the
	 * last document's values. The cleanup and the issue update assume all documents share them;
	 * with an empty array they keep their default 0.
	 */
	private int publishingId;
	private int issueId;
	private String title;
	private String subTitle;
	private Date pubDate;
	private int topicId;
	private int timeStamp;
	private String picThumbnail;
	private int size;

	/**
	 * Issue mark and timestamp read from the stored row, compared with the response to decide
	 * whether to write.
	 */
	private int dbStatus;
	private int dbTimeStamp;

	/**
	 * obj must be a PListDictionary whose "Document" entry is a PListArray of dictionaries;
	 * errorPList supplies the change ID written to the issue row.
	 */
	public GetDocsByIssue(Object obj, Context context, ServiceMessage errorPList) {
		this.context = context;
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

		// разбираем ответ от сервиса
		size = ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).size();
		id = new int[size];
		for (int i = 0; i < size; i++) {
			ContentValues newsValues = new ContentValues();
			// Each field re-reads the Document array and element i; the casts require these typed
			// entries, and a value of another type throws ClassCastException.
			id[i] = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_ID)).Value;
			publishingId = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PUBLISHING_ID)).Value;
			issueId = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_ISSUE_ID)).Value;
			title = ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_TITLE)).Value;
			subTitle = ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_SUB_TITLE)).Value;
			pubDate = ((PListDate) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PUB_DATE)).Value;
			// Reset for each document, so an article without rubrics stores 0 rather than the
			// previous document's rubric.
			topicId = 0;
			// берём первую рубрику статьи, если рубрики есть
			if (((PListArray) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)) != null
					&& ((PListArray) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)).size() > 0) {
				topicId = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)).get(0)).get(PARAM_RUBRICS_ID)).Value;
			}
			timeStamp = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_TIMESTAMP)).Value;
			// Same reset: without a Photo dictionary the thumbnail is the empty string, which is
			// still passed to ImagesTable.insertImage when a thumbnail is stored.
			picThumbnail = "";
			if (((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO)) != null) {
				picThumbnail = ((PListString) ((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) obj).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO)).get(PARAM_PIC_THUMBNAIL)).Value;
			}

			// проверяем есть ли такая статья в бд
			Cursor cursor = null;
			// Queried under the lock on DatabaseHelper.class, like the writes below, so it is
			// serialised with other code locking that class.
			synchronized (DatabaseHelper.class) {
				cursor = db.query(ArticlesTable.tableName, new String[] {
					ArticlesTable.rowId, ArticlesTable.rowTimeStamp, ArticlesTable.rowIsIssueItem},
					ArticlesTable.rowId + " = " + String.valueOf(id[i]), null, null, null, null);
			}
			// порядок сортировки для статей внутри номера
			newsValues.put(ArticlesTable.rowOrder, i);
			// заполняем бд
			newsValues.put(ArticlesTable.rowId, id[i]);
			newsValues.put(ArticlesTable.rowPublishingId, publishingId);
			newsValues.put(ArticlesTable.rowIssueId, issueId);
			newsValues.put(ArticlesTable.rowTitle, title);
			newsValues.put(ArticlesTable.rowSubtitle, subTitle);
			newsValues.put(ArticlesTable.rowDate, DateTimeHelper.getISOString(pubDate));
			newsValues.put(ArticlesTable.rowRubricId, topicId);
			newsValues.put(ArticlesTable.rowTimeStamp, timeStamp);
			// помечаем статью как принадлежащую номеру
			newsValues.put(ArticlesTable.rowIsIssueItem, 1);
			// Existing row: the cursor is read and closed before any write.
			if (cursor.getCount() != 0) {		// в случае если такая статья уже есть
				cursor.moveToFirst();
				dbStatus = cursor.getInt(cursor.getColumnIndex(ArticlesTable.rowIsIssueItem));
				dbTimeStamp = cursor.getInt(cursor.getColumnIndex(ArticlesTable.rowTimeStamp));
				cursor.close();
				// если изменилось время то добавляем
				if (dbTimeStamp != timeStamp) {
					// Only a changed timestamp stores a new thumbnail value and clears the stored
					// full text; an unchanged article keeps both.
					newsValues.put(ArticlesTable.rowPicThumbnail, ImagesTable.insertImage(db, picThumbnail));
					newsValues.putNull(ArticlesTable.rowFullText);
					Log.e("KOMM", "update timeStamp Issues");
				}
				// Writes when the row is not yet marked or its timestamp differs; if both match
				// nothing is written, so the stored order also stays as it was. Example: stored
				// mark 0, same timestamp, so the update sets the mark to 1 and the order to i
				// without touching the thumbnail.
				if ((dbStatus != 1) || (dbTimeStamp != timeStamp)) {
					try {
						// Each write runs in its own transaction; endTransaction in finally
						// commits only if setTransactionSuccessful was reached.
						db.beginTransaction();
						synchronized (DatabaseHelper.class) {
							db.update(ArticlesTable.tableName, newsValues, ArticlesTable.rowId + " = " + String.valueOf(id[i]), null);
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
			}
			else {								// такой статьи еще нет в бд
				cursor.close();
				// A new article always gets a thumbnail value and issue mark 1.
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
		Log.e("core = ", "parse issues end ");

		// стираем признак издания у статей которых нет в ответе от сервера
		ContentValues newsValues = new ContentValues();
		newsValues.put(ArticlesTable.rowIsIssueItem, 0);
		StringBuilder query = new StringBuilder();
		// Example: publishingId 3 with IDs 5 and 9 gives rowPublishingId = 3 AND rowId <> 5 AND
		// rowId <> 9, so every other article of that publishing gets mark 0.
		query.append(ArticlesTable.rowPublishingId + " = " + String.valueOf(publishingId));
		// обновляем номер в бд
		ContentValues issueValues = new ContentValues();
		// The issue row matched by issueId gets the ServiceMessage's last change ID as its local
		// issue ID.
		issueValues.put(IssuesTable.rowLocalIssueId, errorPList.getLastChangeId());
		for (int i = 0; i < id.length; i++) {
			query.append(" AND ");
			query.append(ArticlesTable.rowId + " <> " + String.valueOf(id[i]));
		}
		try {
			// Both updates share one transaction, so the unmarking and the issue update commit or
			// roll back together.
			db.beginTransaction();
			synchronized (DatabaseHelper.class) {
				db.update(ArticlesTable.tableName, newsValues, query.toString(), null);
				db.update(IssuesTable.tableName, issueValues, IssuesTable.rowIssueId + " = " + String.valueOf(issueId), null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Closes the database obtained from DatabaseHelper at the start.
		db.close();
		Log.e("core = ", "parse issues finish ");
	}
}
