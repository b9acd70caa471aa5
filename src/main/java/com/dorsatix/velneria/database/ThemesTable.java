/*
 * Names the columns of the themes table and builds its CREATE TABLE statement from those same
 * names.
 */
package com.dorsatix.velneria.database;

public class ThemesTable {
	public static String tableName = "themes";
	public static String rowId = "_id";
	public static String rowThemesId = "theme_id";
	public static String rowName = "name";
	public static String rowRubricID = "rubric_id";
	public static String rowTimestamp = "timestamp";
	public static String rowServerId = "current_id";
	public static String rowLocalId = "last_id";
	public static String rowStatPage = "stat_page";
	public static String rowIsShowList = "is_show_list";
	public static String rowOrder = "rowOrder";

	public ThemesTable() {
	}

	public static String createSQLStatement() {
		StringBuffer ret = new StringBuffer();
		ret.append("CREATE TABLE ");
		ret.append(tableName);
		ret.append(" (");
		ret.append(rowId);
		// Without AUTOINCREMENT this column becomes SQLite's rowid alias, so ids of deleted rows
		// may be reused.
		ret.append(" integer PRIMARY KEY, ");

		ret.append(rowServerId);
		ret.append(" text DEFAULT '0', ");

		// last_id defaults to '1' while current_id defaults to '0', so a fresh row starts with the
		// two values unequal.
		ret.append(rowLocalId);
		ret.append(" text DEFAULT '1', ");

		ret.append(rowThemesId);
		ret.append(" integer, ");

		ret.append(rowStatPage);
		ret.append(" integer, ");

		ret.append(rowName);
		ret.append(" text, ");

		ret.append(rowRubricID);
		ret.append(" integer, ");

		ret.append(rowIsShowList);
		ret.append(" integer, ");

		ret.append(rowOrder);
		ret.append(" integer, ");

		ret.append(rowTimestamp);
		// No trailing comma follows this last column because the closing parenthesis and semicolon
		// are appended next.
		ret.append(" integer");		

		ret.append(");");
		return ret.toString();

	}
}
