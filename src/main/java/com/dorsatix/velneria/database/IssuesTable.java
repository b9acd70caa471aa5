/*
 * Names the columns of the issues table and builds its CREATE TABLE statement, which
 * DatabaseHelper runs. The image columns hold images ids, and DatabaseCleaner turns these ids into
 * Velneria_cache file names.
 */
package com.dorsatix.velneria.database;

import android.provider.BaseColumns;

public class IssuesTable {
	public static String tableName = "issues";
	public static String rowId = BaseColumns._ID;
	public static String rowOrder = "_order";
	public static String rowIssueId = "issue_id";
	public static String rowStatPage = "stat_page";

    /**
     * Both columns are text but have different defaults, '0' and '1', so a freshly inserted row
     * holds unequal values in them.
     */
    public static String rowServerIssueId = "current_issue_id";
    public static String rowLocalIssueId = "last_issue_id";

	public static String rowNumber = "number";
	public static String rowDate = "date";
	public static String rowName = "name";
	public static String rowImage = "image";
	public static String rowImageGray = "image_gray";
	public static String rowImageH = "image_h";
	public static String rowImageHGray = "image_h_gray";
	/**
	 * DatabaseCleaner deletes the cache file and images row named here, but only once the file for
	 * rowImage exists.
	 */
	public static String rowOldImage = "old_image";
	public static String rowAdvUrl = "adv_url";
	public static String rowImageTimeStamp = "image_time_stamp";
	public static String rowShowIssues = "row_show_issues";
	public static String createSQLStatement() {
		StringBuffer result = new StringBuffer();
		result.append("CREATE TABLE ");
		result.append(tableName);
		result.append(" (");
		// Declaring integer primary key makes _id the rowid alias, so SQLite assigns it when an
		// insert leaves it out.
		result.append(rowId); result.append(" integer primary key, ");
		result.append(rowIssueId); result.append(" integer DEFAULT '0', ");
		result.append(rowServerIssueId); result.append(" text DEFAULT '0', ");
        result.append(rowLocalIssueId); result.append(" text DEFAULT '1', ");
		result.append(rowOrder); result.append(" integer, ");
		result.append(rowNumber); result.append(" integer DEFAULT '0', ");
		result.append(rowDate); result.append(" date, ");
		result.append(rowName); result.append(" text, ");
		result.append(rowOldImage); result.append(" integer, ");
		result.append(rowStatPage); result.append(" integer, ");
		result.append(rowImage); result.append(" integer, ");
		result.append(rowImageGray); result.append(" integer, ");
		result.append(rowImageH); result.append(" integer, ");
		result.append(rowImageHGray); result.append(" integer, ");
		result.append(rowAdvUrl);result.append(" text, ");
		result.append(rowShowIssues); result.append(" integer, ");
		result.append(rowImageTimeStamp); result.append(" text);");
		return result.toString();
	}
}
