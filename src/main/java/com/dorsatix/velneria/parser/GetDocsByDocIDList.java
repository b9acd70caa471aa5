/*
 * Imports a batch of article documents from a parsed property-list reply into the app's content
 * providers. The constructor does all the work. For each entry of the Document array it reads the
 * fields into instance fields and joins the entry's theme IDs into a comma list. It then records
 * the entry's photo gallery in the gallery provider and inserts or updates the article row, first
 * looking the article up with the SQL text from getSimpleQuery. Any exception ends the whole loop,
 * so entries already handled stay written and the rest are skipped.
 */
package com.dorsatix.velneria.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dorsatix.velneria.database.ArticlesTable;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.PhotosTable;
import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.plist.PListArray;
import com.dorsatix.velneria.plist.PListDate;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListInteger;
import com.dorsatix.velneria.plist.PListString;

import java.util.Date;
import java.util.List;

public class GetDocsByDocIDList {
	/**
	 * Number of entries in the Document array; the loop runs over indexes 0 to size minus 1.
	 */
	private int size;
	/**
	 * These fields hold only the entry being processed; each pass overwrites them after the
	 * previous entry's values have been copied into ContentValues.
	 */
	private int id;
	private int publishing_id;
	private int rubric_id;
	private int issue_id;
	private int page;
	private String title;
	private String subtitle;
	private String description;
	private Date pubdate;
	private String fulltext;
	private String authors;
	private int gal_id;
	private int gal_count;
	private String gal_owner;
	private int order;
	private String gal_comments;
	private String gal_pic_big;
	private int stat_page;
	private int timestamp;
	
	/**
	 * Key names in the property-list dictionaries. Several share the text ID or Order because each
	 * is looked up in a different nested dictionary.
	 */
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
	
	/**
	 * Keys inside the PhotoGalery dictionary; of these only Count, Owner, Comments, PicInner and
	 * GalID are read below.
	 */
	private static String PARAM_COMMENTS = "Comments";
	private static String PARAM_GAL_ORDER = "Order";
	private static String PARAM_GAL_PIC_BIG = "PicInner";
	private static String PARAM_GAL_PIC_SMALL = "PicSmall";
	private static String PARAM_GAL_PIC_512 = "Pic512";
	private static String PARAM_GAL_PIC_THUMBNAIL = "PicThumbnail";
	private static String PARAM_COUNT = "Count";
	private static String PARAM_GAL_TIMESTAMP = "TimeStamp";
	private static String PARAM_GAL_PHOTOS = "Photos";
	private String gal_timestamp;
	/**
	 * Comma-separated theme IDs for the current entry, or null when the entry has no Themes key.
	 */
	private String themeLinks;
	private int gal_order;
	
	/**
	 * Used for every content-resolver call and for storing the gallery image.
	 */
	Context context;

	/**
	 * articleNode must be a PListDictionary holding a Document array of dictionaries. A missing
	 * required key or a value of another type throws a ClassCastException or NullPointerException,
	 * which the catch at the end only logs.
	 */
	public GetDocsByDocIDList(Object articleNode, Context context) {
		this.context = context;
		
		try {
			// Without a Document key the cast yields null and size() throws, so nothing is
			// imported.
			size = ((PListArray)((PListDictionary)articleNode)
					.get(PARAM_DOCUMENT))
					.size();

			for (int j=0; j<size; j++){
				// Every field read walks the whole path again, from articleNode through Document
				// to entry j.
				this.id = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary)articleNode)
								.get(PARAM_DOCUMENT)).get(j))
								.get(PARAM_ID)).Value;
				Log.d("Velneria", "Downloaded: " + String.valueOf(this.id));
				
				// Publishing and Issues are single dictionaries whose ID is read directly. Unlike
				// Rubrics, they are not checked, so an entry lacking either aborts the import.
				this.publishing_id = ((PListInteger)((PListDictionary)((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j)).get(PARAM_PUBLISHING))
						.get(PARAM_PUBLISHING_ID)).Value;
				
				// Stays 0 when the Rubrics array is empty or missing; only the first rubric's ID is kept.
				this.rubric_id = 0;
				if (((PListArray)((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j)).get(PARAM_RUBRICS)) != null
						&& ((PListArray)((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j)).get(PARAM_RUBRICS)).size() != 0){
					this.rubric_id = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary)((PListArray)((PListDictionary)articleNode)
							.get(PARAM_DOCUMENT)).get(j)).get(PARAM_RUBRICS)).get(0))
							.get(PARAM_RUBRICS_ID)).Value;
				}

				this.issue_id = ((PListInteger)((PListDictionary)((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j)).get(PARAM_ISSUES))
						.get(PARAM_ISSUES_ID)).Value;
				
				this.page = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j)).get(PARAM_PAGE))
						.Value;
				
				this.title = ((PListString)((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j)).get(PARAM_TITLE))
						.Value;
			
				this.subtitle = ((PListString)((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j)).get(PARAM_SUB_TITLE))
						.Value;
				
				this.description = ((PListString)((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j)).get(PARAM_DESCRIPTION))
						.Value;
				
				// Kept as a Date and converted with DateTimeHelper.getISOString only when written
				// to the photo or article rows.
				this.pubdate = ((PListDate)((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j)).get(PARAM_PUB_DATE))
						.Value;
				
				this.fulltext = ((PListString)((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j)).get(PARAM_FULLTEXT))
						.Value;
				
				this.authors = ((PListString)((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j)).get(PARAM_AUTHORS))
						.Value;
				
				this.title = ((PListString)((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j)).get(PARAM_TITLE))
						.Value;
				
				// Only the presence of Themes is checked here. The whole entry dictionary, not the
				// Themes value, is handed to GetActiveThemes.
				Object tmp = ((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j)).get("Themes");
				// themeLinks is reset for each document and filled only when a Themes key is present.
				this.themeLinks = null;
				if (tmp != null){
					Object nodes = ((PListArray)((PListDictionary)articleNode)
							.get(PARAM_DOCUMENT)).get(j);
					
					// The returned IDs are joined with commas: [3, 7, 12] becomes 3,7,12, and an
					// empty list gives an empty string rather than null.
					List<Integer> links = new GetActiveThemes().parse(nodes, context, null, false);
					StringBuilder sbLink = new StringBuilder();
					for(Integer aLink: links) {
						if(sbLink.length() > 0) sbLink.append(",");
						sbLink.append(aLink);
					}
					
					this.themeLinks = sbLink.toString();
				}
				
				// Reset for each entry, so an entry without a PhotoGalery dictionary stores
				// gallery 0 in its article row.
				this.gal_id = 0;
				if (((PListDictionary)((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j))
						.get(PARAM_PHOTO_GALLERY)) != null){
					this.gal_id = ((PListInteger)((PListDictionary)((PListDictionary)((PListArray)((PListDictionary)articleNode)
							.get(PARAM_DOCUMENT))
							.get(j))
							.get(PARAM_PHOTO_GALLERY))
							.get(PARAM_GAL_ID))
							.Value;
					
					// Looks up existing photo rows through a gallery URI whose last path segment
					// is the gallery ID, so gallery 15 ends in 15.
					Cursor cCursor = context.getContentResolver().query(Uri.parse(
							"content://com.ipspirates.velneria.gallery/photos/" + String.valueOf(gal_id)),
							null, null, null, null);
					
					try {
					// With no rows yet, one photo row is built from the gallery dictionary and
					// inserted. Rows already present are only flagged as article items.
					if (cCursor.getCount() == 0){					
						if (((PListDictionary)((PListArray)((PListDictionary)articleNode)
								.get(PARAM_DOCUMENT))
								.get(j))
								.containsKey(PARAM_PHOTO_GALLERY)){
	
							this.gal_count = ((PListInteger)((PListDictionary)((PListDictionary)((PListArray)((PListDictionary)articleNode)
									.get(PARAM_DOCUMENT))
									.get(j))
									.get(PARAM_PHOTO_GALLERY))
									.get(PARAM_COUNT))
									.Value;
							
							this.gal_owner = ((PListString)((PListDictionary)((PListDictionary)((PListArray)((PListDictionary)articleNode)
									.get(PARAM_DOCUMENT))
									.get(j))
									.get(PARAM_PHOTO_GALLERY))
									.get(PARAM_OWNER))
									.Value;
							
							this.gal_comments = ((PListString)((PListDictionary)((PListDictionary)((PListArray)((PListDictionary)articleNode)
									.get(PARAM_DOCUMENT))
									.get(j))
									.get(PARAM_PHOTO_GALLERY))
									.get(PARAM_COMMENTS))
									.Value;
	
							this.gal_pic_big = ((PListString)((PListDictionary)((PListDictionary)((PListArray)((PListDictionary)articleNode)
									.get(PARAM_DOCUMENT))
									.get(j))
									.get(PARAM_PHOTO_GALLERY))
									.get(PARAM_GAL_PIC_BIG))
									.Value;
	
							ContentValues cv = new ContentValues();
							
							cv.put(PhotosTable.rowGalleryId, this.gal_id);
							cv.put(PhotosTable.rowOwner, this.gal_owner);
							cv.put(PhotosTable.rowComment, this.gal_comments);
							cv.put(PhotosTable.rowPhotoOrder, this.gal_order);
							cv.put(PhotosTable.rowTitle, this.title);
							cv.put(PhotosTable.rowDate, DateTimeHelper.getISOString(this.pubdate));							
							
							// The PicInner value goes through
							// ImagesTable.insertImageWithContentProvider, and that call's return
							// value is stored instead of the raw string.
							cv.put(PhotosTable.rowPicBig, ImagesTable.insertImageWithContentProvider(this.context,this.gal_pic_big));
							cv.put(PhotosTable.rowCount, this.gal_count);
							cv.put(PhotosTable.rowCurrentId, 0);
							
							// Both branches set this flag, so any gallery reached from an article
							// ends up marked as an article item.
							cv.put(PhotosTable.rowIsArticleItem, 1);
							
							this.context.getContentResolver().insert(Uri.parse(
									"content://com.ipspirates.velneria.gallery/photos/" + String.valueOf(gal_id)), cv);						
						}
					}
					else{
						ContentValues cv = new ContentValues();
						cv.put(PhotosTable.rowIsArticleItem, 1);
						// The where clause is built by string concatenation on the gallery ID
						// column.
						context.getContentResolver().update(Uri.parse(
								"content://com.ipspirates.velneria.gallery/photos/" + String.valueOf(gal_id)),
								cv, PhotosTable.rowGalleryId + " = " + String.valueOf(gal_id), null);
					}
					
					} finally {
						// The finally block frees the cursor even when reading a gallery key
						// throws.
						cCursor.close();
					}
				}

				this.stat_page = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j))
						.get(PARAM_STATPAGE)).Value;

				// Compared below with the stored timestamp to decide whether the main fields are
				// rewritten.
				this.timestamp = ((PListInteger)((PListDictionary)((PListArray)((PListDictionary)articleNode)
						.get(PARAM_DOCUMENT)).get(j))
						.get(PARAM_TIMESTAMP)).Value;

							// The full SELECT text from getSimpleQuery is passed as the selection
							// argument. A non-empty result means the article is already stored.
							Cursor dbCursor = context.getContentResolver().query(Uri.parse(
									"content://com.ipspirates.velneria.articles/raw/"), 
									null, getSimpleQuery(this.id), null, null);
							// Example: with stored timestamp 100 and server timestamp 105, the
							// main and secondary fields are all sent. With both at 100 but no
							// stored full text, only the secondary fields and theme links are
							// sent.
							if (dbCursor.getCount() != 0){
								ContentValues cv = new ContentValues();
								dbCursor.moveToFirst();
								
								int dbTimeStamp;
								String dbFullText;								
								// Columns are found by name, and getSimpleQuery selects both of
								// them.
								int columnIndex = dbCursor.getColumnIndex(ArticlesTable.rowTimeStamp);
								dbTimeStamp = dbCursor.getInt(columnIndex);

								columnIndex = dbCursor.getColumnIndex(ArticlesTable.rowFullText);
								dbFullText = dbCursor.getString(columnIndex);
								
								// Main fields are rewritten only when the server timestamp changed
								if (dbTimeStamp != this.timestamp){
									cv.put(ArticlesTable.rowId, this.id);
									cv.put(ArticlesTable.rowPublishingId, this.publishing_id);
									cv.put(ArticlesTable.rowIssueId, this.issue_id);
									cv.put(ArticlesTable.rowTitle, this.title);
									cv.put(ArticlesTable.rowSubtitle, this.subtitle);
									cv.put(ArticlesTable.rowRubricId, this.rubric_id);
									cv.put(ArticlesTable.rowTimeStamp, this.timestamp);
									cv.put(ArticlesTable.rowDate, DateTimeHelper.getISOString(this.pubdate));
								}
								
								// Theme links are sent on every update, even when nothing else
								// changed, and a null value is sent as well.
								cv.put(ArticlesTable.rowThemesLink, this.themeLinks);
								
								// A stored row whose full text is null gets its body fields filled
								// in even when the timestamp matches.
								if ((dbFullText==null) || (dbTimeStamp != this.timestamp)) {
									// Secondary
									cv.put(ArticlesTable.rowAuthors, this.authors);
									cv.put(ArticlesTable.rowDescription, this.description);
									
									cv.put(ArticlesTable.rowFullText, this.fulltext);
									cv.put(ArticlesTable.rowGalleryId, this.gal_id);

									cv.put(ArticlesTable.rowStatPage, this.stat_page);
									cv.put(ArticlesTable.rowPage, this.page);
								}
								// Closed before the update so the cursor is not held open during
								// the write.
								dbCursor.close();
								
								if (cv.size() != 0){
									context.getContentResolver().update(Uri.parse(
										"content://com.ipspirates.velneria.articles/raw/"), 
										cv, ArticlesTable.rowId + " = " + String.valueOf(this.id), null);
								}
							}
							else{
								// For an unknown article, a row is inserted with every field,
								// including the theme links.
								dbCursor.close();
								ContentValues cv = new ContentValues();
								
								cv.put(ArticlesTable.rowId, this.id);
								cv.put(ArticlesTable.rowPublishingId, this.publishing_id);
								cv.put(ArticlesTable.rowIssueId, this.issue_id);
								cv.put(ArticlesTable.rowTitle, this.title);
								cv.put(ArticlesTable.rowSubtitle, this.subtitle);
								cv.put(ArticlesTable.rowRubricId, this.rubric_id);
								cv.put(ArticlesTable.rowTimeStamp, this.timestamp);
								cv.put(ArticlesTable.rowDate, DateTimeHelper.getISOString(this.pubdate));
								
								// Secondary								
								cv.put(ArticlesTable.rowAuthors, this.authors);
								cv.put(ArticlesTable.rowDescription, this.description);
								cv.put(ArticlesTable.rowFullText, this.fulltext);
								cv.put(ArticlesTable.rowGalleryId, this.gal_id);
								cv.put(ArticlesTable.rowStatPage, this.stat_page);
								cv.put(ArticlesTable.rowPage, this.page);
								cv.put(ArticlesTable.rowThemesLink, this.themeLinks);
								
								context.getContentResolver().insert(Uri.parse(
									"content://com.ipspirates.velneria.articles/raw/"), cv);
							}
			}
		} catch (Exception e) {
			// Only the stack trace is printed and the constructor returns normally, so a caller
			// cannot tell a partial import from a full one.
			e.printStackTrace();
		}
	}

		/**
		 * Builds a SELECT of the ID, timestamp, gallery ID and full-text columns from the articles
		 * table for one article. The integer is appended directly, so for id 42 the text ends with
		 * the ID column name followed by = 42.
		 */
		private String getSimpleQuery(int id){
			StringBuilder query = new StringBuilder();
			query.append("select ");
			query.append(ArticlesTable.rowId);
			query.append(", ");
			query.append(ArticlesTable.rowTimeStamp);
			query.append(", ");			
			query.append(ArticlesTable.rowGalleryId);
			query.append(", ");
			query.append(ArticlesTable.rowFullText);
			query.append(" from ");
			query.append(ArticlesTable.tableName);
			query.append(" where ");
			query.append(ArticlesTable.rowId);
			query.append(" = ");
			query.append(id);

	    	return query.toString();			
		}
}
