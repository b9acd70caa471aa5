/*
 * Stores the event photo galleries from a parsed plist reply in the photos table through the
 * articles content provider. The constructor does all the work. For each entry of the Galleries
 * array it reads the fields, stores both images through ImagesTable, and inserts or updates the
 * photo row keyed by document id. After the loop it clears the gallery-item flag on every photo
 * row whose gallery id is not among those just received, so only the latest set stays marked. Once
 * construction ends, the scalar fields hold only the last entry's values, while gal_id keeps every
 * id for that final step.
 */
package com.dorsatix.velneria.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorsatix.velneria.core.ServiceMessage;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.PhotosTable;
import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.plist.PListArray;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListInteger;
import com.dorsatix.velneria.plist.PListString;
import com.dorsatix.velneria.providers.ArticlesProvider;

public class GetEventGallery {
	private static String PARAM_GALLERIES = "Galleries";
	private static String PARAM_ORDER = "Order";
	private static String PARAM_DOC_ID = "DocID";
	private static String PARAM_IMG_SRC = "ImgSrc";
	private static String PARAM_DATE_OUT = "DateOut";
	private static String PARAM_HINT = "Hint";
	private static String PARAM_COMMENTS = "Comments";
	private static String PARAM_COUNT_PHOTOS = "CountPhotos";
	private static String PARAM_GAL_ID = "GalID";
	private static String PARAM_STAT_PAGE = "StatPage";	
	private static String PARAM_SMALL_IMG_SRC = "SmallImgSrc";
	
	/**
	 * One gallery id per array entry, in array order. The loop fills it and the clearing filter
	 * after the loop reads it again.
	 */
	private int[] gal_id;
	private int doc_id;
	private String imgSrc;
	private int count;
	private int stat_page;
	private int order;
	private String hint;
	private String comments;
	private String smallImgSrc;
	private String dateOut;
	private int size;
	Context context;
	public GetEventGallery(Object plistEventGallery, Context context,ServiceMessage message) 
	{
		super();
		this.context = context;
		
		/*<key>Galleries</key>*/	
		size = ((PListArray)((PListDictionary)plistEventGallery).get(PARAM_GALLERIES)).size();
		gal_id = new int [size];
		int i=0;
		for (i = 0; i<size; i++)
		{
			// Each Galleries entry must be a dictionary holding every key read below, each with
			// the plist type its cast expects.
			gal_id[i] = ((PListInteger)(((PListDictionary)((PListArray)((PListDictionary)plistEventGallery).get(PARAM_GALLERIES)).get(i)).get(PARAM_GAL_ID))).Value;
			doc_id = ((PListInteger)(((PListDictionary)((PListArray)((PListDictionary)plistEventGallery).get(PARAM_GALLERIES)).get(i)).get(PARAM_DOC_ID))).Value;
			order = ((PListInteger)(((PListDictionary)((PListArray)((PListDictionary)plistEventGallery).get(PARAM_GALLERIES)).get(i)).get(PARAM_ORDER))).Value;
			count = ((PListInteger)(((PListDictionary)((PListArray)((PListDictionary)plistEventGallery).get(PARAM_GALLERIES)).get(i)).get(PARAM_COUNT_PHOTOS))).Value;
			stat_page = ((PListInteger)(((PListDictionary)((PListArray)((PListDictionary)plistEventGallery).get(PARAM_GALLERIES)).get(i)).get(PARAM_STAT_PAGE))).Value;
			imgSrc = ((PListString)(((PListDictionary)((PListArray)((PListDictionary)plistEventGallery).get(PARAM_GALLERIES)).get(i)).get(PARAM_IMG_SRC))).Value;
			smallImgSrc = ((PListString)(((PListDictionary)((PListArray)((PListDictionary)plistEventGallery).get(PARAM_GALLERIES)).get(i)).get(PARAM_SMALL_IMG_SRC))).Value;
			hint = ((PListString)(((PListDictionary)((PListArray)((PListDictionary)plistEventGallery).get(PARAM_GALLERIES)).get(i)).get(PARAM_HINT))).Value;
			comments = ((PListString)(((PListDictionary)((PListArray)((PListDictionary)plistEventGallery).get(PARAM_GALLERIES)).get(i)).get(PARAM_COMMENTS))).Value;
			dateOut = ((PListString)(((PListDictionary)((PListArray)((PListDictionary)plistEventGallery).get(PARAM_GALLERIES)).get(i)).get(PARAM_DATE_OUT))).Value;
			
			// Existence is tested by document id, not by gallery id, so the update branch rewrites
			// every photo row that carries this doc_id.
			Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ArticlesProvider.CONTENT_URI, "photos"),
					new String[] { PhotosTable.rowId }, PhotosTable.rowDocumentId
							+ " = " + String.valueOf(doc_id), null, null);

			ContentValues values = new ContentValues();
			
			values.put(PhotosTable.rowGalleryId, gal_id[i]);
			values.put(PhotosTable.rowDocumentId, doc_id);
			values.put(PhotosTable.rowGalleryOrder, order);		
			// Gallery rows are stored as photo order 1 and flagged as gallery items.
			values.put(PhotosTable.rowPhotoOrder, 1);
			values.put(PhotosTable.rowCount, count);
			values.put(PhotosTable.rowStatPage, stat_page);
			values.put(PhotosTable.rowTitle, hint);
			values.put(PhotosTable.rowSubtitle, comments);
			// Both images are stored before the insert-or-update choice, so they go through
			// ImagesTable on every run. The columns receive whatever that call returns.
			values.put(PhotosTable.rowPicThumb, ImagesTable.insertImageWithContentProvider(context, smallImgSrc));
			values.put(PhotosTable.rowPicBig, ImagesTable.insertImageWithContentProvider(context, imgSrc));
			values.put(PhotosTable.rowIsGalleryItem, 1);
			values.put(PhotosTable.rowDate, DateTimeHelper.getISOStringGallery(DateTimeHelper.getDate(dateOut)));
		
			// No row for this document yet means insert; otherwise the existing rows are updated
			// in place.
			if (cursor.getCount() == 0) {
				context.getContentResolver().insert(Uri.withAppendedPath(ArticlesProvider.CONTENT_URI, "photos"), values);
			} else {
				context.getContentResolver().update(Uri.withAppendedPath(ArticlesProvider.CONTENT_URI, "photos"), values,
						PhotosTable.rowDocumentId + " = " + String.valueOf(doc_id), null);
			}
			cursor.close();
		}	
		/////////////////////////////////setIsGalleryItem to zero
	  	ContentValues values = new ContentValues();
	  	values.put(PhotosTable.rowIsGalleryItem, 0);
	  	// Example: ids [5, 9] build "rowGalleryId <> 5 AND rowGalleryId <> 9", so the rows of
	  	// galleries 5 and 9 keep their flag. With no galleries the selection is null and the
	  	// update is not narrowed by gallery id.
	  	String whereClause = gal_id.length == 0 ? null : PhotosTable.rowGalleryId + " <> " + String.valueOf(gal_id[0]);
	  	for(i = 1; i<gal_id.length; i++)
	  	{
	  		whereClause += " AND " + PhotosTable.rowGalleryId + " <> " + String.valueOf(gal_id[i]);
	  	}	
		context.getContentResolver().update(Uri.withAppendedPath(ArticlesProvider.CONTENT_URI, "photos"), values,
				whereClause, null);
	}		
}
