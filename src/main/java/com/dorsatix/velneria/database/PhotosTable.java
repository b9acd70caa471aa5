/*
 * Names the columns of the photos table and builds the SQL that creates it, using the same static
 * fields so the schema and any queries share one set of column strings.
 */
package com.dorsatix.velneria.database;

public class PhotosTable {
	/**
	 * These fields are public, static and not final, so a value changed at runtime also changes
	 * the SQL that createSQLStatement builds afterwards.
	 */
	public static String tableName = "photos";
	public static String rowId = "_id";
	public static String rowCurrentId = "current_id";
	/**
	 * The stored column name is "galley_order" exactly as written, so queries must use this field
	 * rather than retype the name.
	 */
	public static String rowGalleryOrder = "galley_order";
	public static String rowPhotoOrder = "photo_order";
	public static String rowDocumentId = "doc_id";
	public static String rowGalleryId = "gallery_id";
	public static String rowCount = "count";
	public static String rowDate = "date";
	public static String rowStatPage = "statpage";
	public static String rowTitle = "title";
	public static String rowSubtitle = "subtitle";
	public static String rowComment = "comment";

	public static String rowPicBig = "pic_big";
	public static String rowPicThumb = "pic_thumb";
	public static String rowPicSmall = "pic_small";
	public static String rowPic512 = "pic_512";
	
	public static String rowOwner = "owner";
	
	public static String rowIsFavouritesItem = "is_favourites_item";
	public static String rowIsGalleryItem = "is_gallery_item";
	public static String rowIsArticleItem = "is_article_item";
	public static String rowIsReview = "is_review_item";
	public static String rowIsShowAsArticles = "is_show_as_articles";

	public PhotosTable() {
	}

	public static String createSQLStatement() {
		StringBuffer ret = new StringBuffer();
		ret.append("CREATE TABLE ");
		ret.append(tableName);
		ret.append(" (");
		ret.append(rowId);
		// AUTOINCREMENT makes SQLite issue ids that are never reused, even after rows are deleted.
		ret.append(" integer PRIMARY KEY AUTOINCREMENT, ");

		ret.append(rowCurrentId);
		// current_id is stored as text rather than integer and defaults to '0', so a row inserted
		// without it still has a value.
		ret.append(" text DEFAULT '0', ");

		ret.append(rowGalleryOrder);
		ret.append(" integer, ");
		
		ret.append(rowPhotoOrder);
		ret.append(" integer, ");
		
		ret.append(rowDocumentId);
		ret.append(" integer, ");
		
		ret.append(rowGalleryId);
		ret.append(" integer, ");		
		
		ret.append(rowCount);
		ret.append(" integer, ");
		
		ret.append(rowDate);
		ret.append(" date, ");
		
		ret.append(rowStatPage);
		ret.append(" integer, ");
			
		ret.append(rowTitle);
		ret.append(" text, ");
		
		ret.append(rowSubtitle);
		ret.append(" text, ");
		
		ret.append(rowComment);
		ret.append(" text, ");
		
		ret.append(rowPicBig);
		ret.append(" integer, ");
		
		ret.append(rowPicThumb);
		ret.append(" integer, ");
		
		ret.append(rowPicSmall);
		ret.append(" integer, ");
		
		ret.append(rowPic512);
		ret.append(" integer, ");	
				
		ret.append(rowOwner);
		ret.append(" text, ");
		
		ret.append(rowIsFavouritesItem);
		// All five flag columns default to 0, so a new row is not marked as favourite, gallery,
		// review, shown-as-articles or article until a flag is set.
		ret.append(" integer DEFAULT '0', ");

		ret.append(rowIsGalleryItem);
		ret.append(" integer DEFAULT '0', ");

		ret.append(rowIsReview);
		ret.append(" integer DEFAULT '0', ");
		
		ret.append(rowIsShowAsArticles);
		ret.append(" integer DEFAULT '0', ");
		
		ret.append(rowIsArticleItem);
		// The last column has no trailing comma, and this append closes both the column list and
		// the statement.
		ret.append(" integer DEFAULT '0');");
		
		return ret.toString();
	}
}
