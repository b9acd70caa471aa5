/*
 * Names the columns of the topics table and builds its CREATE TABLE statement from those same
 * names.
 */
package com.dorsatix.velneria.database;

public class TopicsTable {
	public static String tableName = "topics";
	public static String rowId = "_id";
	public static String rowServerId = "current_id";
	public static String rowLocalId = "last_id";
	public static String rowName = "name";
	/**
	 * ORDER is an SQL keyword, so with the underscore the column can be named in statements
	 * without quoting.
	 */
	public static String rowOrder = "_order";
	public static String rowStatPage = "stat_page";
	public static String rowImg = "img";
	public static String rowImgBig = "img_big";
	public static String rowImgTimestamp = "img_timestamp";
	public static String rowShowTopic = "showTopic";
	
	public TopicsTable() {
	}

	public static String createSQLStatement() {
		StringBuffer ret = new StringBuffer();
		ret.append("CREATE TABLE ");
		ret.append(tableName);
		ret.append(" (");
		ret.append(rowId);
		// As in the themes table there is no AUTOINCREMENT, so this is SQLite's rowid alias and
		// freed ids can come back.
		ret.append(" integer PRIMARY KEY, ");

		ret.append(rowServerId);
		ret.append(" text DEFAULT '0', ");

		ret.append(rowLocalId);
		ret.append(" text DEFAULT '1', ");

		ret.append(rowName);
		ret.append(" text, ");

		ret.append(rowOrder);
		ret.append(" integer, ");

		ret.append(rowStatPage);
		ret.append(" integer, ");
		
		ret.append(rowImg);
		ret.append(" integer, ");
		
		ret.append(rowImgBig);
		ret.append(" integer, ");
		
		ret.append(rowShowTopic);
		ret.append(" integer, ");
		
		ret.append(rowImgTimestamp);
		// The image timestamp is text while the image columns are integers, and as the last column
		// it takes no comma.
		ret.append(" text");		

		ret.append(");");
		return ret.toString();

	}
}
