/*
 * Merges a parsed list of news documents into the local SQLite database, writing to the articles
 * table and, for documents with a photo gallery, to the photos table. The constructor opens the
 * writable database from the DatabaseHelper singleton and walks the Document array once. For each
 * document it reads the fields into instance fields, then upserts the gallery row before the
 * article row that refers to it by gallery id. Stored timestamps decide which columns of an
 * existing row are rewritten. Each insert and update runs inside a transaction and under the
 * DatabaseHelper class lock, and the database is closed after the last document.
 */
package com.dorsatix.velneria.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorsatix.velneria.database.ArticlesTable;
import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.PhotosTable;
import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.plist.PListArray;
import com.dorsatix.velneria.plist.PListDate;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListInteger;
import com.dorsatix.velneria.plist.PListString;

import java.util.Date;

public class GetNewsAll {
	private static String PARAM_DOCUMENT = "Document";
	private static String PARAM_ID = "ID";
	private static String PARAM_PUBLISHING = "Publishing";
	private static String PARAM_PUBLISHING_ID = "ID";
	private static String PARAM_RUBRICS = "Rubrics";
	private static String PARAM_RUBRICS_ID = "ID";
	private static String PARAM_ISSUES = "Issues";
	private static String PARAM_ISSUES_ID = "ID";
	private static String PARAM_PAGE = "Page";
	private static String PARAM_TITLE = "Title";
	private static String PARAM_SUB_TITLE = "SubTitle";
	private static String PARAM_DESCRIPTION = "Description";
	private static String PARAM_PUB_DATE = "PubDate";
	private static String PARAM_FULLTEXT = "FullText";
	private static String PARAM_AUTHORS = "Authors";
	private static String PARAM_ORDER = "Order";
	private static String PARAM_STATPAGE = "StatPage";
	private static String PARAM_TIMESTAMP = "TimeStamp";	
	private static String PARAM_PHOTO_GALLERY = "PhotoGalery";
	private static String PARAM_GAL_ID = "GalID";
	private static String PARAM_OWNER = "Owner";
	private static String PARAM_COMMENTS = "Comments";
	private static String PARAM_PIC_INNER = "PicInner";
	private static String PARAM_COUNT = "Count";
	private static String PARAM_GAL_TIMESTAMP = "TimeStamp";	
	private static String PARAM_PIC_THUMBNAIL = "PicThumbnail";
	private static String PARAM_PHOTO = "Photo";
	
	/**
	 * These fields are per-document scratch values, overwritten on each loop pass; after
	 * construction they hold the last document's values.
	 */
	private int id;
	private int publishing_id;
	private int rubric_id;
	private int issue_id;
	private int page;
	private String title;
	private String subtitle;
	private String description;
	private java.util.Date pubdate;
	private String fulltext;
	private String authors;
	private int order;
	private int stat_page;
	private int timestamp;
	/**
	 * Zero means the current document has no gallery. The other gal_ fields are assigned only when
	 * the PhotoGalery key exists, so they can still hold a previous document's values. They are
	 * read only when gal_id is non-zero, which needs that key.
	 */
	private int gal_id;
	private String gal_owner;
	private String gal_comments;
	private String gal_pic_inner;
	private int gal_count;
	private String gal_timestamp;
	private String picThumbnail;

	Context context;
	private int size;

	public GetNewsAll(Object plistNewsAll, Context context) {
		super();
		this.context = context;
		// Opened once and shared by every document in the loop; it is closed at the end of the
		// constructor.
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		/* <key>Document</key> */
		size = ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).size();
		
		int i = 0;
		for (i = 0; i < size; i++) {
			id = ((PListInteger) (((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i))
					.get(PARAM_ID))).Value;
			// Publishing and Issues are single dictionaries, unlike Rubrics, which is an array.
			publishing_id = ((PListInteger) (((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll)
					.get(PARAM_DOCUMENT)).get(i)).get(PARAM_PUBLISHING)).get(PARAM_PUBLISHING_ID))).Value;
			// Only the first rubric is kept; an empty or missing Rubrics array leaves 0.
			rubric_id = 0;
			if( ((PListArray) ((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)) != null
					&& ((PListArray) ((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)).size() != 0){
				rubric_id = ((PListInteger) (((PListDictionary) ((PListArray) ((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll)
						.get(PARAM_DOCUMENT)).get(i)).get(PARAM_RUBRICS)).get(0)).get(PARAM_RUBRICS_ID))).Value;
			}
			issue_id = ((PListInteger) (((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll)
					.get(PARAM_DOCUMENT)).get(i)).get(PARAM_ISSUES)).get(PARAM_ISSUES_ID))).Value;
			page = ((PListInteger) (((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i))
					.get(PARAM_PAGE))).Value;
			title = ((PListString) (((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i))
					.get(PARAM_TITLE))).Value;
			subtitle = ((PListString) (((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i))
					.get(PARAM_SUB_TITLE))).Value;
			description = ((PListString) (((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i))
					.get(PARAM_DESCRIPTION))).Value;
			pubdate = ((PListDate) (((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i))
					.get(PARAM_PUB_DATE))).Value;
			fulltext = ((PListString) (((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i))
					.get(PARAM_FULLTEXT))).Value;
			authors = ((PListString) (((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i))
					.get(PARAM_AUTHORS))).Value;
			title = ((PListString) (((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i))
					.get(PARAM_TITLE))).Value;

			///////////////////////////Gallery
			
			gal_id = 0;
			// Presence of the key decides whether the gallery fields are read at all.
			if(((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i)).containsKey(PARAM_PHOTO_GALLERY)){
				gal_id = ((PListInteger) (((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll)
						.get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO_GALLERY)).get(PARAM_GAL_ID))).Value;
				
				gal_owner = ((PListString) (((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll)
						.get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO_GALLERY)).get(PARAM_OWNER))).Value;	
				
				gal_comments = ((PListString) (((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll)
						.get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO_GALLERY)).get(PARAM_COMMENTS))).Value;	
				
				gal_pic_inner = ((PListString) (((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll)
						.get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO_GALLERY)).get(PARAM_PIC_INNER))).Value;
				
				gal_count = ((PListInteger) (((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll)
						.get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO_GALLERY)).get(PARAM_COUNT))).Value;	
				
				gal_timestamp = ((PListString) (((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll)
						.get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO_GALLERY)).get(PARAM_GAL_TIMESTAMP))).Value;
			}
			
			order = ((PListInteger) (((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i))
					.get(PARAM_ORDER))).Value;
			
			stat_page = ((PListInteger) (((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i))
					.get(PARAM_STATPAGE))).Value;
			
			timestamp = ((PListInteger) (((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i))
					.get(PARAM_TIMESTAMP))).Value;
			
			// A document without a Photo dictionary gets an empty thumbnail source, and that empty
			// source is still passed to ImagesTable.insertImage below.
			picThumbnail = "";
			if(((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll).get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO) != null){
				picThumbnail = ((PListString) (((PListDictionary) ((PListDictionary) ((PListArray) ((PListDictionary) plistNewsAll)
						.get(PARAM_DOCUMENT)).get(i)).get(PARAM_PHOTO)).get(PARAM_PIC_THUMBNAIL))).Value;
			}
				
			//Get gallery item, insert it and assign it to document
			if(gal_id != 0){
				
				// Looks up the gallery by id; only the first returned row is inspected.
				Cursor cursor = db.query(PhotosTable.tableName, new String [] {PhotosTable.rowId, PhotosTable.rowCurrentId, PhotosTable.rowIsArticleItem},
						PhotosTable.rowGalleryId + " = " + String.valueOf(gal_id), null, null, null, null);
				
				// An existing row is rewritten only in the columns that are out of date.
				if(cursor.getCount() != 0){
					cursor.moveToFirst();
					
					ContentValues galleryValues = new ContentValues();
					
					// rowCurrentId holds the gallery timestamp last stored. When it differs from
					// the incoming TimeStamp string, the owner, comment, cover image, count and
					// timestamp are all rewritten. A row created by the insert branch below holds
					// 0, which reads back as "0", so the next run refreshes it unless the incoming
					// timestamp is "0".
					if(!cursor.getString(cursor.getColumnIndex(PhotosTable.rowCurrentId)).equals(gal_timestamp)){
						galleryValues.put(PhotosTable.rowGalleryId, gal_id);
						galleryValues.put(PhotosTable.rowOwner, gal_owner);
						galleryValues.put(PhotosTable.rowComment, gal_comments);
						galleryValues.put(PhotosTable.rowPicBig, ImagesTable.insertImage(db, gal_pic_inner));
						galleryValues.put(PhotosTable.rowCount, gal_count);
						galleryValues.put(PhotosTable.rowCurrentId, gal_timestamp);
					}
					// Independently of the timestamp, the row is marked as belonging to an
					// article.
					if(cursor.getInt(cursor.getColumnIndex(PhotosTable.rowIsArticleItem)) != 1){
						galleryValues.put(PhotosTable.rowIsArticleItem, 1);
					}
					cursor.close();
				
					// With nothing to change, no write happens at all.
					if (galleryValues.size() != 0) {
						try {
							// The transaction begins before the class lock is taken.
							// endTransaction in finally rolls the write back if
							// setTransactionSuccessful was not reached.
							db.beginTransaction();
							synchronized (DatabaseHelper.class) {
								// Only the gallery's photo-order-1 row is updated, which is the
								// same row the insert branch creates.
								db.update(PhotosTable.tableName, galleryValues,
										PhotosTable.rowGalleryId + " = " + String.valueOf(gal_id) + " AND "
										+ PhotosTable.rowPhotoOrder + " = "	+ "1", null);
							}
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}
					}
				} else{
					cursor.close();
					// No row exists for this gallery, so its photo-order-1 row is created with the
					// document's title and publication date and marked as an article item.
					ContentValues galleryValues = new ContentValues();
					galleryValues.put(PhotosTable.rowGalleryId, gal_id);
					galleryValues.put(PhotosTable.rowOwner, gal_owner);
					galleryValues.put(PhotosTable.rowComment, gal_comments);
					galleryValues.put(PhotosTable.rowPhotoOrder, 1);
					galleryValues.put(PhotosTable.rowTitle, title);
					galleryValues.put(PhotosTable.rowDate, DateTimeHelper.getString(pubdate));
					
					galleryValues.put(PhotosTable.rowPicBig, ImagesTable.insertImage(db, gal_pic_inner));
					galleryValues.put(PhotosTable.rowCount, gal_count);
					// Stored as 0 rather than gal_timestamp, so the timestamp check above
					// refreshes this row on a later run.
					galleryValues.put(PhotosTable.rowCurrentId, 0);
					galleryValues.put(PhotosTable.rowIsArticleItem, 1);
					
							try {
								db.beginTransaction();
								synchronized (DatabaseHelper.class) {
									db.insert(PhotosTable.tableName, null, galleryValues);
								}
								db.setTransactionSuccessful();
							} finally {
								db.endTransaction();
							}
				}
			}
			
			// The article row is looked up by the document ID; its gallery id link is written from
			// gal_id below.
			Cursor cursor = db.query(ArticlesTable.tableName, new String [] {ArticlesTable.rowId, 
					ArticlesTable.rowTimeStamp, ArticlesTable.rowGalleryId, ArticlesTable.rowFullText}, 
					ArticlesTable.rowId + " = " + String.valueOf(id), null, null, null, null);
			if (cursor.getCount() != 0) {
				ContentValues documentValues = new ContentValues();
				
				cursor.moveToFirst();
				// Both stored values are read here, before the cursor is closed, because the two
				// checks below depend on them.
				int cursorTimestamp = cursor.getInt(cursor.getColumnIndex(ArticlesTable.rowTimeStamp)); 
				String cursorFullText = cursor.getString(cursor.getColumnIndex(ArticlesTable.rowFullText)); 
				// A changed TimeStamp rewrites the header columns, including a fresh thumbnail
				// stored through ImagesTable.insertImage.
				if(cursorTimestamp != timestamp){
					documentValues.put(ArticlesTable.rowId, id);
					documentValues.put(ArticlesTable.rowPage, page);
					documentValues.put(ArticlesTable.rowPublishingId, publishing_id);
					documentValues.put(ArticlesTable.rowIssueId, issue_id);
					documentValues.put(ArticlesTable.rowTitle, title);
					documentValues.put(ArticlesTable.rowSubtitle, subtitle);
					documentValues.put(ArticlesTable.rowRubricId, rubric_id);
					documentValues.put(ArticlesTable.rowTimeStamp, timestamp);
					documentValues.put(ArticlesTable.rowDate, DateTimeHelper.getString(pubdate));					
					documentValues.put(ArticlesTable.rowPicThumbnail, ImagesTable.insertImage(db, picThumbnail));
				}
				// Body columns are rewritten when the timestamp changed or when the stored full
				// text is null. Example: stored timestamp 100, incoming 100 and stored full text
				// null write only authors, description, full text, gallery id, order and stat
				// page.
				if(cursorFullText == null || cursorTimestamp != timestamp){	
						documentValues.put(ArticlesTable.rowAuthors, authors);
						documentValues.put(ArticlesTable.rowDescription, description);	
						documentValues.put(ArticlesTable.rowFullText, fulltext);
						documentValues.put(ArticlesTable.rowGalleryId, gal_id);		
						documentValues.put(ArticlesTable.rowOrder, order);		
						documentValues.put(ArticlesTable.rowStatPage, stat_page);
				}
				cursor.close();
				// An empty ContentValues means the row is already current, so the update is
				// skipped.
				if (documentValues.size() != 0) {					
							try {
								db.beginTransaction();
								synchronized (DatabaseHelper.class) {
									db.update(ArticlesTable.tableName, documentValues,
											ArticlesTable.rowId + " = " + String.valueOf(id), null);
								}
								db.setTransactionSuccessful();
							} finally {
								db.endTransaction();
							}	
				}
				
			} else {
				// New document: every value read above goes into one row, with rowGalleryId 0 when
				// there is no gallery.
				ContentValues documentValues = new ContentValues();
				
				documentValues.put(ArticlesTable.rowId, id);
				documentValues.put(ArticlesTable.rowPublishingId, publishing_id);
				documentValues.put(ArticlesTable.rowIssueId, issue_id);
				documentValues.put(ArticlesTable.rowTitle, title);
				documentValues.put(ArticlesTable.rowPage, page);
				documentValues.put(ArticlesTable.rowSubtitle, subtitle);
				documentValues.put(ArticlesTable.rowPicThumbnail, ImagesTable.insertImage(db, picThumbnail));
				documentValues.put(ArticlesTable.rowRubricId, rubric_id);
				documentValues.put(ArticlesTable.rowTimeStamp, timestamp);
				documentValues.put(ArticlesTable.rowDate, DateTimeHelper.getString(pubdate));
				
				documentValues.put(ArticlesTable.rowAuthors, authors);
				documentValues.put(ArticlesTable.rowDescription, description);	
				documentValues.put(ArticlesTable.rowFullText, fulltext);
				documentValues.put(ArticlesTable.rowGalleryId, gal_id);		
				documentValues.put(ArticlesTable.rowOrder, order);		
				documentValues.put(ArticlesTable.rowStatPage, stat_page);	
				try {
					db.beginTransaction();
					synchronized (DatabaseHelper.class) {
						db.insert(ArticlesTable.tableName, null, documentValues);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
		// Closes the shared database only after every document has been written.
		db.close();
	}
}
