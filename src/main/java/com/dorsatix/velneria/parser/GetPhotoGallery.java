/*
 * Stores one photo gallery from a parsed property-list document through the app's content provider
 * at the photos path. The constructor reads the gallery's optional hint, its gallery id and its
 * photo array, and takes the change id from the ServiceMessage. It copies the article, favourites
 * and gallery flags from the gallery's order-1 photo row, if there is one. Each photo is then
 * matched to a stored row by gallery id and order: a match is updated only when an image needs
 * storing or the change id differs, and otherwise a new row is inserted. Last, every row of the
 * gallery gets the photo count.
 */
package com.dorsatix.velneria.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorsatix.velneria.core.ServiceMessage;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.PhotosTable;
import com.dorsatix.velneria.plist.PListArray;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListInteger;
import com.dorsatix.velneria.plist.PListString;
import com.dorsatix.velneria.providers.ArticlesProvider;

public class GetPhotoGallery {
	
	/**
	 * Keys of the parsed dictionary: Gallery holds Hint, GalID and the Photos array, and each
	 * Photos element holds the per-photo keys below it.
	 */
	private static String PARAM_GALLERY = "Gallery";
		private static String PARAM_HINT = "Hint";
		private static String PARAM_PHOTOS = "Photos"; //массив фотографий
			private static String PARAM_GAL_ID = "GalID"; //это одно значение выносится из массива фотографий
			private static String PARAM_PIC_BIG = "PicBig";
			private static String PARAM_PIC_SMALL = "PicSmall";
			private static String PARAM_PIC_THUMBNAIL = "PicThumbnail";
			private static String PARAM_PIC_512 = "Pic512";
			private static String PARAM_ORDER = "Order";
			private static String PARAM_OWNER = "Owner";
			private static String PARAM_COMMENTS = "Comments";
			private static String PARAM_STAT_PAGE = "StatPage";
				
		/**
		 * Values of the matching stored row; an image column of 0 is treated as not yet stored.
		 */
		private int db_id;
		private String db_current_id;
		private int db_pic_big;
		private int db_pic_small;
		private int db_pic_thumb;
		private int db_pic_512;
	
	Context context;
	
	private int size;
	private String current_id;
	private String hint;
	private int gal_id;
	private int order;
	private String pic_big;
	private String pic_small;
	private String pic_thumbnail;
	private String pic_512;
	private String owner;
	private String comments;
	private int stat_page;
	
	/**
	 * These flags are written onto every photo of the gallery and stay 0 when the gallery has no
	 * order-1 row yet.
	 */
	private int db_article = 0; //по умолчанию не относится к статье
	private int db_favourites = 0; //по умолчанию не из избранного
	private int db_gallery = 0; //по умолчанию не из галереи
	
	
	public GetPhotoGallery(Object parser, Context context, ServiceMessage technik) {
		
		this.context = context; 
		
		ContentValues photoValues;
		
		
		// Hint is optional; when it is absent the title column is left out of the values, so an
		// existing title is kept.
		if (((PListString)((PListDictionary)((PListDictionary) parser).get(PARAM_GALLERY)).get(PARAM_HINT)) != null) {
			hint = ((PListString)((PListDictionary)((PListDictionary) parser).get(PARAM_GALLERY)).get(PARAM_HINT)).Value;
			}
		
		// The gallery id is read from the Gallery dictionary itself, not from the photo elements.
		gal_id = ((PListInteger)((PListDictionary)((PListDictionary) parser).get(PARAM_GALLERY)).get(PARAM_GAL_ID)).Value;
		
		size = ((PListArray)((PListDictionary)((PListDictionary) parser).get(PARAM_GALLERY)).get(PARAM_PHOTOS)).size();
		// Change id of this sync; a row stamped with a different one has all its images stored
		// again.
		current_id = technik.getLastChangeId();
		
		//проверяем относится ли галерея к статье, избранному и галерее
		Cursor mCursor = context.getContentResolver().query(
				Uri.withAppendedPath(ArticlesProvider.CONTENT_URI, "photos"), 
				new String[] {PhotosTable.rowIsArticleItem, PhotosTable.rowIsFavouritesItem, PhotosTable.rowIsGalleryItem},
				PhotosTable.rowGalleryId + " = " + String.valueOf(gal_id) + 
				" AND " + PhotosTable.rowPhotoOrder + " = 1", 
				null, 
				null);
		
		// The order-1 row stands for the whole gallery. Its flags are read once, before the loop,
		// and written back onto each photo, so existing memberships survive the rewrite.
		if (mCursor.getCount() != 0) {
		
			mCursor.moveToFirst();
			db_article = mCursor.getInt(mCursor.getColumnIndex(PhotosTable.rowIsArticleItem));
			db_favourites = mCursor.getInt(mCursor.getColumnIndex(PhotosTable.rowIsFavouritesItem));
			db_gallery = mCursor.getInt(mCursor.getColumnIndex(PhotosTable.rowIsGalleryItem));
		}
		mCursor.close();
		
		// Each photo element must carry every per-photo key, as each value is cast and
		// dereferenced with no null check.
		for (int i=0; i<size; i++) {
		
		//получаем остальные значения
		order = ((PListInteger)((PListDictionary) ((PListArray)((PListDictionary) ((PListDictionary) parser).get(PARAM_GALLERY)).get(PARAM_PHOTOS)).get(i)).get(PARAM_ORDER)).Value;
		pic_big =  ((PListString)((PListDictionary) ((PListArray)((PListDictionary) ((PListDictionary) parser).get(PARAM_GALLERY)).get(PARAM_PHOTOS)).get(i)).get(PARAM_PIC_BIG)).Value;
		pic_small = ((PListString)((PListDictionary) ((PListArray)((PListDictionary) ((PListDictionary) parser).get(PARAM_GALLERY)).get(PARAM_PHOTOS)).get(i)).get(PARAM_PIC_SMALL)).Value;
		pic_thumbnail = ((PListString)((PListDictionary) ((PListArray)((PListDictionary) ((PListDictionary) parser).get(PARAM_GALLERY)).get(PARAM_PHOTOS)).get(i)).get(PARAM_PIC_THUMBNAIL)).Value;
		pic_512 = ((PListString)((PListDictionary) ((PListArray)((PListDictionary) ((PListDictionary) parser).get(PARAM_GALLERY)).get(PARAM_PHOTOS)).get(i)).get(PARAM_PIC_512)).Value;
		owner = ((PListString)((PListDictionary) ((PListArray)((PListDictionary) ((PListDictionary) parser).get(PARAM_GALLERY)).get(PARAM_PHOTOS)).get(i)).get(PARAM_OWNER)).Value;
		comments = ((PListString)((PListDictionary) ((PListArray)((PListDictionary) ((PListDictionary) parser).get(PARAM_GALLERY)).get(PARAM_PHOTOS)).get(i)).get(PARAM_COMMENTS)).Value;
		stat_page = ((PListInteger)((PListDictionary) ((PListArray)((PListDictionary) ((PListDictionary) parser).get(PARAM_GALLERY)).get(PARAM_PHOTOS)).get(i)).get(PARAM_STAT_PAGE)).Value;
		
		photoValues = new ContentValues();	
		
		if (hint != null) {
			photoValues.put(PhotosTable.rowTitle, hint);
		}

		photoValues.put(PhotosTable.rowGalleryId, gal_id);
		photoValues.put(PhotosTable.rowPhotoOrder, order);
		
		photoValues.put(PhotosTable.rowOwner, owner);
		photoValues.put(PhotosTable.rowStatPage, stat_page);
		photoValues.put(PhotosTable.rowComment, comments);
		photoValues.put(PhotosTable.rowCurrentId, current_id);
		photoValues.put(PhotosTable.rowIsArticleItem, db_article);
		photoValues.put(PhotosTable.rowIsFavouritesItem, db_favourites);
		photoValues.put(PhotosTable.rowIsGalleryItem, db_gallery);
		
		//проверяем есть ли такие данные в бд
		mCursor = context.getContentResolver().query(
				Uri.withAppendedPath(ArticlesProvider.CONTENT_URI, "photos"), 
				new String[] {PhotosTable.rowId, PhotosTable.rowCurrentId, PhotosTable.rowPicBig, PhotosTable.rowPicThumb, PhotosTable.rowPic512, PhotosTable.rowPicSmall},
				PhotosTable.rowGalleryId + " = " + String.valueOf(gal_id) + 
				" AND " + PhotosTable.rowPhotoOrder + " = " + String.valueOf(order), 
				null, 
				null);
		
		if (mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			db_id = mCursor.getInt(mCursor.getColumnIndex(PhotosTable.rowId));
			db_current_id = mCursor.getString(mCursor.getColumnIndex(PhotosTable.rowCurrentId));
			db_pic_big = mCursor.getInt(mCursor.getColumnIndex(PhotosTable.rowPicBig));
			db_pic_thumb = mCursor.getInt(mCursor.getColumnIndex(PhotosTable.rowPicThumb));
			db_pic_512 = mCursor.getInt(mCursor.getColumnIndex(PhotosTable.rowPic512));
			db_pic_small = mCursor.getInt(mCursor.getColumnIndex(PhotosTable.rowPicSmall));
			mCursor.close();
			
			//Проверяем не изменился ли адрес изображения
			if (db_pic_big == 0 || !db_current_id.equals(current_id)) {
				if (pic_big.length() != 0) {
					photoValues.put(PhotosTable.rowPicBig, ImagesTable.insertImageWithContentProvider(context, pic_big));
				}
			}
			
			if (db_pic_small == 0 || !db_current_id.equals(current_id)) {
				if (pic_small.length() != 0) {
					photoValues.put(PhotosTable.rowPicSmall, ImagesTable.insertImageWithContentProvider(context, pic_small));
				}
			}
			
			if (db_pic_thumb == 0 || !db_current_id.equals(current_id)) {
				if (pic_thumbnail.length() != 0) {
					photoValues.put(PhotosTable.rowPicThumb, ImagesTable.insertImageWithContentProvider(context, pic_thumbnail, false));
				}	
			}
			
			if (db_pic_512 == 0 || !db_current_id.equals(current_id)) {
				if (pic_512.length() != 0) {
					photoValues.put(PhotosTable.rowPic512, ImagesTable.insertImageWithContentProvider(context, pic_512));
				}	
			}
			
			// The row is updated only if an image value was added or the change id differs. When
			// all four images are already stored and the change id matches, the update is skipped,
			// so a changed hint, owner, comment or stat page is not written.
			if (photoValues.containsKey(PhotosTable.rowPic512) || photoValues.containsKey(PhotosTable.rowPicBig) || photoValues.containsKey(PhotosTable.rowPicSmall) || photoValues.containsKey(PhotosTable.rowPicThumb) || !db_current_id.equals(current_id)) {
				
				context.getContentResolver().update(
						Uri.withAppendedPath(ArticlesProvider.CONTENT_URI, "photos"),
						photoValues,
						PhotosTable.rowId + " = " + String.valueOf(db_id), 
						null);	
			}
		}
		else { 
			
			// A new row gets every image that has a non-empty address; an empty address leaves its
			// column out of the insert.
			mCursor.close();
			
			//если нет такой записи
			if (pic_big.length() != 0) {
				photoValues.put(PhotosTable.rowPicBig, ImagesTable.insertImageWithContentProvider(context, pic_big));
			}
			
			if (pic_small.length() != 0) {
				photoValues.put(PhotosTable.rowPicSmall, ImagesTable.insertImageWithContentProvider(context, pic_small));
			}
			
			if (pic_thumbnail.length() != 0) {
				photoValues.put(PhotosTable.rowPicThumb, ImagesTable.insertImageWithContentProvider(context, pic_thumbnail, false));
			}
			
			if (pic_512.length() != 0) {
				photoValues.put(PhotosTable.rowPic512, ImagesTable.insertImageWithContentProvider(context, pic_512));
			}

			context.getContentResolver().insert(
					Uri.withAppendedPath(ArticlesProvider.CONTENT_URI, "photos"),
					photoValues);
				
		}
		
		}

		// The count is the size of the Photos array. It goes onto every row of the gallery,
		// including rows whose order no longer appears in this array.
		ContentValues cv = new ContentValues(1); 
		cv.put(PhotosTable.rowCount, size);
		 
		context.getContentResolver().update(
				Uri.withAppendedPath(ArticlesProvider.CONTENT_URI, "photos"),
				cv, 
				PhotosTable.rowGalleryId + " = " + gal_id, 
				null);
			
		}

}
