/*
 * Resets the show-topic flag on every row of the topics table, then walks the "Rubric" array of
 * the received plist dictionary and, for each entry, updates the matching topic row or inserts a
 * new one with the flag set back to 1. As a result, only rubrics present in this packet end up
 * marked as shown. Image rows are created through ImagesTable.insertImage only for new topics or
 * when the stored image timestamp differs from the received one. Database calls are wrapped in
 * blocks synchronized on DatabaseHelper.class, and the database is closed when the constructor
 * finishes, so all the work happens during construction.
 */
package com.dorsatix.velneria.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.TopicsTable;
import com.dorsatix.velneria.plist.PListArray;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListInteger;
import com.dorsatix.velneria.plist.PListString;

/*
 * Parsing of the rubric list and storing it in the topics table
 */
public class GetRubrics {
	/* Parsing parameters */
	private static String PARAM_RUBRIC        = "Rubric";
	/**
	 * Keys looked up in each dictionary of the "Rubric" array; every entry is read with all of
	 * these keys and cast to the plist type used below.
	 */
	private static String PARAM_ID            = "ID";
	private static String PARAM_NAME          = "Name";
	private static String PARAM_ORDER         = "Order";
	private static String PARAM_STAT_PAGE     = "StatPage";
	private static String PARAM_IMG_URL       = "ImgURL";
	private static String PARAM_IMG_URL_BIG   = "ImgURLBig";
	private static String PARAM_IMG_TIMESTAMP = "ImgTimestamp";
	
	Context context;
	/* The variables where the parsing result */
	private int id, order, statPage;
	private String name, imgUrl, imgUrlBig, imgTimestamp;
	/**
	 * Image timestamp read from the existing topic row, compared as a string with imgTimestamp to
	 * decide whether images must be registered again.
	 */
	private String dbImgTimestamp;
	int size;
	
	/**************************** 
	 * GetRubrics Constructor
	 ****************************/
	public GetRubrics(Object bodyNode, Context context) {
		this.context = context;
		/* Open DB */
		final SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		
		/* Resetting the flag show topic */
		synchronized (DatabaseHelper.class)	
		{
			// Clearing rowShowTopic on all rows before reading the packet means any topic absent
			// from it stays hidden; each received rubric sets the flag back to 1 below.
			try 
			{
				ContentValues cv = new ContentValues(1);
				cv.put(TopicsTable.rowShowTopic, 0);
				db.beginTransaction();
				db.update(TopicsTable.tableName, cv, null, null);
				db.setTransactionSuccessful();
			} 
			finally 
			{
			    db.endTransaction();
			}
		}
		
		/* Reading data from the received packet */
		size = ((PListArray) ((PListDictionary)bodyNode).get(PARAM_RUBRIC)).size();
		for (int i = 0; i < size; i++)
		{
			ContentValues topicValues = new ContentValues();
			
			id = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
				      .get(PARAM_RUBRIC)).get(i)).get(PARAM_ID)).Value;
			name = ((PListString)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
				      .get(PARAM_RUBRIC)).get(i)).get(PARAM_NAME)).Value;
			order = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
				      .get(PARAM_RUBRIC)).get(i)).get(PARAM_ORDER)).Value;
			statPage = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
				      .get(PARAM_RUBRIC)).get(i)).get(PARAM_STAT_PAGE)).Value;
			imgUrl = ((PListString)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
				      .get(PARAM_RUBRIC)).get(i)).get(PARAM_IMG_URL)).Value;
			imgUrlBig = ((PListString)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
				      .get(PARAM_RUBRIC)).get(i)).get(PARAM_IMG_URL_BIG)).Value;
			// The timestamp arrives as a plist integer but is kept as text, e.g. 1700 becomes
			// "1700", so it can be compared with the string read from the cursor.
			imgTimestamp = String.valueOf(((PListInteger)((PListDictionary)((PListArray)((PListDictionary)bodyNode)
				      .get(PARAM_RUBRIC)).get(i)).get(PARAM_IMG_TIMESTAMP)).Value);
			
			Log.e("i", "" + i);
			Log.e("id", "" + id);
			Log.e("name", "" + name);
			Log.e("order", "" + order);
			Log.e("statPage", "" + statPage);
			Log.e("imgUrl", "" + imgUrl);
			Log.e("imgUrlBig", "" + imgUrlBig);
			Log.e("imgTimestamp", "" + imgTimestamp);
			
			/* Writing the data in the database */
			Cursor cursor;
			synchronized (DatabaseHelper.class)	
			{
				// Looks the topic up by id only to choose between update and insert; the image
				// timestamp column is the only stored value used afterwards.
				cursor = db.query(TopicsTable.tableName,
	                     new String[]{TopicsTable.rowId, TopicsTable.rowImgTimestamp},
	                     TopicsTable.rowId + " = " + String.valueOf(id),
	                     null, null, null, null);
			}
				
			topicValues.put(TopicsTable.rowName, name);
			topicValues.put(TopicsTable.rowOrder, order);
			topicValues.put(TopicsTable.rowStatPage, statPage);
			// Re-enables the topic after the global reset above, on both the update and the insert
			// path.
			topicValues.put(TopicsTable.rowShowTopic, 1);
			
			if (cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				dbImgTimestamp = cursor.getString(cursor.getColumnIndex(TopicsTable.rowImgTimestamp));
				cursor.close();
				
				// When the timestamps match, the image columns are left out of topicValues, so the
				// update keeps the existing image references and adds no new image rows.
				if (!dbImgTimestamp.equals(imgTimestamp))		
				{
					topicValues.put(TopicsTable.rowImg, ImagesTable.insertImage(db, imgUrl));
					topicValues.put(TopicsTable.rowImgBig, ImagesTable.insertImage(db, imgUrlBig));
					topicValues.put(TopicsTable.rowImgTimestamp, imgTimestamp);
				}
				
				try {
					db.beginTransaction();
					synchronized (DatabaseHelper.class)	
					{
						db.update(TopicsTable.tableName, topicValues, TopicsTable.rowId + " = " + String.valueOf(id), null);
					}
					db.setTransactionSuccessful();
				} finally {
				    db.endTransaction();
				}
				
			}
			else
			{
				cursor.close();
				
				// A new topic always gets both image references, its timestamp and its id, since
				// no row exists to keep them from.
				topicValues.put(TopicsTable.rowImg, ImagesTable.insertImage(db, imgUrl));
				topicValues.put(TopicsTable.rowImgBig, ImagesTable.insertImage(db, imgUrlBig));
				topicValues.put(TopicsTable.rowImgTimestamp, imgTimestamp);
				topicValues.put(TopicsTable.rowId, id);
				
				try {
					db.beginTransaction();
					synchronized (DatabaseHelper.class)	
					{
						db.insert(TopicsTable.tableName, null, topicValues);
					}
					db.setTransactionSuccessful();
				} finally {
				    db.endTransaction();
				}
			}
		}
		/* Close DB */
		db.close();
	}

}
