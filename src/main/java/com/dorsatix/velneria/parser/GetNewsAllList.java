/*
 * Syncs the news list from a parsed property-list document into the articles table. The
 * constructor walks the Document array once and reads each entry's fields. It then either inserts
 * a new article row, rewrites the existing one in full, or only refreshes its sort position,
 * depending on the stored news flag and timestamp. The ids seen in this pass are kept in the id
 * array, and after the loop every article whose id is not among them has its news flag cleared.
 * All database work uses one writable handle from DatabaseHelper, which is closed at the end.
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

public class GetNewsAllList {
	
	/**
	 * Keys of the parsed dictionary, indented to show nesting: Document is an array of entries,
	 * Rubrics is an array of dictionaries holding ID, and Photo is a dictionary holding
	 * PicThumbnail.
	 */
	private static String PARAM_DOCUMENT = "Document";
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
	
	Context context;
	/**
	 * Ids of every entry in document order; filled in the loop and then used to build the archive
	 * filter, so it must hold all entries before that step runs.
	 */
	private int[] id;
	private int publishingId;
	private int issueId;
	private String title;
	private String subTitle;
	private Date pubDate;
	private int topicId;
	private int timeStamp;
	private String picThumbnail;
	
	/**
	 * Flag and timestamp read from the existing row; compared with the incoming timestamp to
	 * choose which kind of update to make.
	 */
	private int dbStatus;
	private int dbTimeStamp;
	
	private int size;

	
	/**
	 * Runs the whole sync at construction. parser must be a dictionary whose Document value is an
	 * array. Each entry must carry ID, PublishingID, IssueID, Title, SubTitle, PubDate and
	 * TimeStamp, because these are cast and dereferenced with no null check.
	 */
	public GetNewsAllList(Object parser, Context context, ServiceMessage technik) {
		
		this.context = context; 
		
		SQLiteDatabase mDb = DatabaseHelper.getInstance(context).getWritableDatabase();
		ContentValues newsValues;
		
		size = ((PListArray)((PListDictionary) parser).get(PARAM_DOCUMENT)).size();
		
		//инициализируем массив первичных ключей
		id = new int[size];
		
		for (int i=0; i<size;  i++) {
			
			newsValues = new ContentValues();
		
			id[i] = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary) parser).get(PARAM_DOCUMENT)).get(i)).get(PARAM_ID)).Value;
			publishingId = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary) parser).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PUBLISHING_ID)).Value;
			issueId = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary) parser).get(PARAM_DOCUMENT)).get(i)).get(PARAM_ISSUE_ID)).Value;
			title = ((PListString)((PListDictionary)((PListArray)((PListDictionary) parser).get(PARAM_DOCUMENT)).get(i)).get(PARAM_TITLE)).Value;
			subTitle = ((PListString)((PListDictionary)((PListArray)((PListDictionary) parser).get(PARAM_DOCUMENT)).get(i)).get(PARAM_SUB_TITLE)).Value;
			pubDate = ((PListDate)((PListDictionary)((PListArray)((PListDictionary) parser).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PUB_DATE)).Value;
			
			//проверяем наличие элемента - если нет то присваиваем ему значение 0 - общая
			topicId = 0;
			// The rubric id is the ID of the first Rubrics element, so Rubrics [{ID 7},{ID 3}]
			// gives 7; with no Rubrics key or an empty array it stays 0.
			if ((PListArray)((PListDictionary)((PListArray)((PListDictionary) parser).get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS) != null
					&& ((PListArray)((PListDictionary)((PListArray)((PListDictionary) parser).get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)).size() > 0) { 
				topicId = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary)((PListArray)((PListDictionary) parser).get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)).get(0)).get(PARAM_RUBRICS_ID)).Value;
			}
			
			timeStamp = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary) parser).get(PARAM_DOCUMENT)).get(i)).get(PARAM_TIMESTAMP)).Value;
			
			// The thumbnail address stays empty when the entry has no Photo dictionary.
			picThumbnail = "";
			if ((PListDictionary)((PListDictionary)((PListArray)((PListDictionary) parser).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO) != null) {
				picThumbnail = ((PListString)((PListDictionary)((PListDictionary)((PListArray)((PListDictionary) parser).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO)).get(PARAM_PIC_THUMBNAIL)).Value;
			}
			
			//проверяем если уже есть такая строка в бд
			Cursor mCursor = mDb.query(ArticlesTable.tableName,
					new String[] {ArticlesTable.rowId, ArticlesTable.rowTimeStamp, ArticlesTable.rowIsNewsItem},
					ArticlesTable.rowId + " = " + String.valueOf(id[i]), null, null, null, null);
		
			//пишем новую запись или обновляем существующую 
			newsValues.put(ArticlesTable.rowId, id[i]);
			newsValues.put(ArticlesTable.rowPublishingId, publishingId);
			newsValues.put(ArticlesTable.rowIssueId, issueId);
			newsValues.put(ArticlesTable.rowTitle, title);
			newsValues.put(ArticlesTable.rowSubtitle, subTitle);
			
			newsValues.put(ArticlesTable.rowDate, DateTimeHelper.getISOString(pubDate));
			
			newsValues.put(ArticlesTable.rowRubricId, topicId);
			
			newsValues.put(ArticlesTable.rowTimeStamp, timeStamp);
			newsValues.put(ArticlesTable.rowIsNewsItem, 1);
			// The sort position is the entry's index in the feed, so the first entry gets 0; this
			// value is written even when nothing else changes.
			newsValues.put(ArticlesTable.rowSortNews, i);
			
			// An existing row is found by id; the cursor is closed in both branches before any
			// write.
			if (mCursor.getCount() != 0) {						
				
				mCursor.moveToFirst();
				dbStatus = mCursor.getInt(mCursor.getColumnIndex(ArticlesTable.rowIsNewsItem));
				dbTimeStamp = mCursor.getInt(mCursor.getColumnIndex(ArticlesTable.rowTimeStamp));
				mCursor.close();
				
				// A changed timestamp stores the thumbnail again through ImagesTable and keeps the
				// value it returns. It also clears the full text so that it has to be loaded
				// again.
				if (dbTimeStamp != timeStamp) {
					//сохраняем картинку
					newsValues.put(ArticlesTable.rowPicThumbnail, ImagesTable.insertImage(mDb, picThumbnail));
					//если метка времени изменилась - удаляем текст
					newsValues.putNull(ArticlesTable.rowFullText);
					Log.e("KOMM","update timeStamp News");
					}
				
				// Still-current news with an unchanged timestamp gets only its sort position. Any
				// other existing row, including one archived earlier, is rewritten with all
				// values, which sets its news flag back to 1. An archived row with the same
				// timestamp keeps its stored thumbnail and text, since neither is in the values.
				if (dbStatus == 1 && dbTimeStamp == timeStamp) {
					ContentValues cv = new ContentValues();
					cv.put(ArticlesTable.rowSortNews, i);
					update (mDb, cv, id[i]);
				}
				else {
					update (mDb, newsValues, id[i]);
				}
				
			}
			else {
				
				// A new row always has its thumbnail stored before the insert.
				mCursor.close();
				//сохраняем картинку
				newsValues.put(ArticlesTable.rowPicThumbnail, ImagesTable.insertImage(mDb, picThumbnail));
				// The insert runs in a transaction while holding the DatabaseHelper class lock,
				// the same lock that the other writes here take.
				synchronized (DatabaseHelper.class) {
					try {
						mDb.beginTransaction();
					
						synchronized (DatabaseHelper.class) {
								
							mDb.insert(ArticlesTable.tableName, null, newsValues);
						}
					
						mDb.setTransactionSuccessful();
						
					} finally {
						mDb.endTransaction();
					}
				}						
			}
			newsValues.clear();
		}
	
		//помечаем как - архивный
		ContentValues cv = new ContentValues();
		// Every article missing from this feed gets its news flag cleared.
		cv.put(ArticlesTable.rowIsNewsItem, 0);
		
		
		// The filter excludes each current id, e.g. ids 5 and 9 give "id <> 5 AND id <> 9", using
		// the column name from ArticlesTable. With an empty Document array the filter stays empty,
		// SQLiteDatabase.update then applies to every row, and all articles are cleared.
		StringBuilder where = new StringBuilder();
		if (id.length > 0) {
			where.append(ArticlesTable.rowId + " <> " + String.valueOf(id[0]));
		}
		for (int j=1; j<id.length; j++) {
			where.append(" AND ");
			where.append(ArticlesTable.rowId + " <> " + String.valueOf(id[j]));
		}
		synchronized (DatabaseHelper.class) {
			try {
				mDb.beginTransaction();
			
				synchronized (DatabaseHelper.class) {
					mDb.update(ArticlesTable.tableName, cv, where.toString(), null);}
			
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
			}
		}
		
		// The handle is closed only after all writes, including the archive step.
		mDb.close();
		}
	
	/**
	 * Updates the single article row with the given id, writing only the supplied columns, inside
	 * a transaction under the DatabaseHelper class lock.
	 */
	private void update (SQLiteDatabase mDb, ContentValues cv, int id) {
		synchronized (DatabaseHelper.class) {
			try {
				mDb.beginTransaction();
			
				synchronized (DatabaseHelper.class) {
					mDb.update(ArticlesTable.tableName, 
							cv, 
							ArticlesTable.rowId + " = " + String.valueOf(id), 
							null);}
			
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		}
	}
}
