/*
 * Stores the "Document" array of a search result in the articles table, marking each received
 * article as a search item together with its position in the result. Each article is matched by
 * id: new ones are inserted with a thumbnail registered through ImagesTable.insertImage. Existing
 * ones are fully rewritten unless they are already a search item with the same timestamp, in which
 * case only their position changes. All received ids are kept in an array because the final
 * statement clears the search flag on every other article that still has it. Database calls are
 * synchronized on DatabaseHelper.class, and the database is closed at the end.
 */
package com.dorsatix.velneria.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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

/*
 * Parsing of the search result documents and storing them in the articles table
 */
public class SearchDocs {
	/* Parsing parameters */
	private static String PARAM_DOCUMENT       = "Document";
	/**
	 * Keys read from each document dictionary; "ID" is also the key read from entries of the
	 * nested Rubrics array.
	 */
	private static String PARAM_ID             = "ID";
	private static String PARAM_PUBLISHING_ID  = "PublishingID";
	private static String PARAM_ISSUE_ID       = "IssueID";
	private static String PARAM_TITLE          = "Title";
	private static String PARAM_SUB_TITLE      = "SubTitle";
	private static String PARAM_PUB_DATE       = "PubDate";
	private static String PARAM_RUBRICS        = "Rubrics";
	private static String PARAM_RUBRICS_ID     = "ID";
	private static String PARAM_TIMESTAMP      = "TimeStamp";
	private static String PARAM_PHOTO          = "Photo";
	private static String PARAM_PIC_THUMBNAIL  = "PicThumbnail";
	
	Context context;
	/* The variables where the parsing result */
	private int[] id;
	private int publishingId, issueId, topicId, timeStamp;
	private String title, subTitle, picThumbnail;
	private Date pubDate;
	private int dbStatus, dbTimeStamp;
	private int size;

	/**************************** 
	 * SearchDocs Constructor
	 ****************************/
	public SearchDocs(Object bodyNode, Context context) {
		this.context = context;
		/* Open DB */
		final SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		
		/* Reading data from the received packet */		
		size = ((PListArray) ((PListDictionary)bodyNode).get(PARAM_DOCUMENT)).size();
		// Holds every received id in result order, needed after the loop to exclude these articles
		// from the search-flag reset.
		id = new int[size];
		for (int i = 0; i < size; i++)
		{
			ContentValues newsValues = new ContentValues();
					
			id[i] = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
					.get(PARAM_DOCUMENT)).get(i)).get(PARAM_ID)).Value;
			publishingId = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
					.get(PARAM_DOCUMENT)).get(i)).get(PARAM_PUBLISHING_ID)).Value;
			issueId = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
					.get(PARAM_DOCUMENT)).get(i)).get(PARAM_ISSUE_ID)).Value;
			title = ((PListString)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
					.get(PARAM_DOCUMENT)).get(i)).get(PARAM_TITLE)).Value;
			subTitle = ((PListString)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
					.get(PARAM_DOCUMENT)).get(i)).get(PARAM_SUB_TITLE)).Value;
			pubDate = ((PListDate)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
					.get(PARAM_DOCUMENT)).get(i)).get(PARAM_PUB_DATE)).Value;
			// topicId stays 0 when Rubrics is missing or empty; otherwise only the first rubric
			// counts, e.g. Rubrics [{ID 5}, {ID 9}] gives 5.
			topicId = 0;
			if (((PListArray)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
					.get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)) != null
					&& ((PListArray)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
					.get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)).size() > 0)
			{
				topicId = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
						.get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)).get(0)).get(PARAM_RUBRICS_ID)).Value;
			}
			timeStamp = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
					.get(PARAM_DOCUMENT)).get(i)).get(PARAM_TIMESTAMP)).Value;
			// Defaults to an empty string when the document has no Photo dictionary; otherwise the
			// PicThumbnail value from that dictionary is used.
			picThumbnail = "";
			if (((PListDictionary)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
					.get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO)) != null)
			{
				picThumbnail = ((PListString)((PListDictionary)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
						.get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO)).get(PARAM_PIC_THUMBNAIL)).Value;
			}
			
			/* Write the data to the database */
			Cursor cursor;
			synchronized (DatabaseHelper.class)	
			{
				// Fetches the stored search flag and timestamp, which decide below whether the row
				// is rewritten or only repositioned.
				cursor = db.query(ArticlesTable.tableName,
	                                 new String[]{ArticlesTable.rowId, ArticlesTable.rowTimeStamp, ArticlesTable.rowIsSearchItem},
	                                 ArticlesTable.rowId + " = " + String.valueOf(id[i]),
	                                 null, null, null, null);
			}
				
			newsValues.put(ArticlesTable.rowId, id[i]);
			newsValues.put(ArticlesTable.rowPublishingId, publishingId);
			newsValues.put(ArticlesTable.rowIssueId, issueId);
			newsValues.put(ArticlesTable.rowTitle, title);
			newsValues.put(ArticlesTable.rowSubtitle, subTitle);
			newsValues.put(ArticlesTable.rowDate, DateTimeHelper.getISOString(pubDate));
			newsValues.put(ArticlesTable.rowRubricId, topicId);
			newsValues.put(ArticlesTable.rowTimeStamp, timeStamp);
			newsValues.put(ArticlesTable.rowIsSearchItem, 1);
			// Records the position i of the article within this result; it is written on every
			// path, including the short update.
			newsValues.put(ArticlesTable.rowIsSearchIndex, i);
			
			if (cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				dbStatus = cursor.getInt(cursor.getColumnIndex(ArticlesTable.rowIsSearchItem));
				dbTimeStamp = cursor.getInt(cursor.getColumnIndex(ArticlesTable.rowTimeStamp));
				cursor.close();
				
				// The thumbnail is registered again only when the timestamp changed, so an
				// unchanged article adds no new image row.
				if (dbTimeStamp != timeStamp) newsValues.put(ArticlesTable.rowPicThumbnail, ImagesTable.insertImage(db, picThumbnail));
				
				ContentValues cv;
				// Only position changes when the article is already a search item with the same
				// timestamp, e.g. a row with flag 1 and timestamp 42 received again with 42 at
				// position 3 gets just its index set to 3. Any other stored row is overwritten
				// with all of newsValues.
				if (dbStatus == 1 && dbTimeStamp == timeStamp)
				{
					cv = new ContentValues();
					cv.put(ArticlesTable.rowIsSearchIndex, i);
				}
				else
				{
					cv = newsValues;
				}
				
				try {
					db.beginTransaction();
					synchronized (DatabaseHelper.class)	
					{
						db.update(ArticlesTable.tableName, cv, ArticlesTable.rowId + " = " + String.valueOf(id[i]), null);
					}
					db.setTransactionSuccessful();
				} finally {
				    db.endTransaction();
				}
			}
			else
			{
				cursor.close();
				newsValues.put(ArticlesTable.rowPicThumbnail, ImagesTable.insertImage(db, picThumbnail));
				
				try {
					db.beginTransaction();
					synchronized (DatabaseHelper.class)	
					{
						db.insert(ArticlesTable.tableName, null, newsValues);
					}
					db.setTransactionSuccessful();
				} finally {
				    db.endTransaction();
				}
			}
			newsValues.clear();
		}
		
		ContentValues newsValues = new ContentValues();
		newsValues.put(ArticlesTable.rowIsSearchItem, 0);
		
		/* Reset the search flag on all other articles */
		StringBuilder str = new StringBuilder();
		// Builds "flag = 1 AND id <> ..." for each received id, e.g. ids [7, 12] give "... = 1 AND
		// rowId <> 7 AND rowId <> 12". With an empty result only the flag condition remains, so
		// every search item is cleared.
		str.append(ArticlesTable.rowIsSearchItem + " = 1");
		
		for (int i = 0; i < id.length; i++)
		{
			str.append(" AND ");
			str.append(ArticlesTable.rowId + " <> " + String.valueOf(id[i]));
		}
		
		try {
			db.beginTransaction();
			synchronized (DatabaseHelper.class)	
			{
				db.update(ArticlesTable.tableName, newsValues, str.toString(), null);
			}
			db.setTransactionSuccessful();
		} finally {
		    db.endTransaction();
		}
		/* Close DB */
		db.close();
	}
}
