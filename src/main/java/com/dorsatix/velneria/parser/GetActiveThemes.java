/*
 * Reads the "Themes" array from a parsed plist dictionary and writes each theme into the themes
 * table, updating the row whose theme id matches or inserting a new one. It returns the ids it
 * handled in response order. Each item must carry integer ID, RubricID and TimeStamp values and a
 * string Name. The database is opened at the start and closed on every exit path, including the
 * early return for a missing or empty list.
 */
package com.dorsatix.velneria.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorsatix.velneria.core.ServiceMessage;
import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.ThemesTable;
import com.dorsatix.velneria.plist.PListArray;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListInteger;
import com.dorsatix.velneria.plist.PListString;

import java.util.ArrayList;
import java.util.List;

// парсер списка тем
public class GetActiveThemes {

	private static final String PARAM_ID = "ID";
	private static final String PARAM_NAME = "Name";
	private static final String PARAM_RUBRIC_ID = "RubricID";
	private static final String PARAM_TIME_STAMP = "TimeStamp";
	public static final String PARAM_THEMES = "Themes";

	/**
	 * Overwritten for each item of the loop, so after parsing they hold the last theme read.
	 */
	private int id;
	private String name;
	private int rubricId;
	private int timeStamp;

	public List<Integer> parse(Object bodyNode, Context context,
	                           ServiceMessage technik, boolean showInList) {

		List<Integer> listIds = new ArrayList<Integer>(5);
		SQLiteDatabase database = null;

		try {
			database = DatabaseHelper.getInstance(context).getWritableDatabase();

			PListArray themes = (PListArray) ((PListDictionary)
					                                 bodyNode).get(PARAM_THEMES);
			if (themes == null || themes.isEmpty())
				return listIds;
			int size = themes.size();
			Cursor cursor;
			for (int i = 0; i < size; i++) {
				ContentValues values = new ContentValues();
				id = ((PListInteger) ((PListDictionary)
						themes.get(i)).get(PARAM_ID)).Value;
				name = ((PListString) ((PListDictionary)
						themes.get(i)).get(PARAM_NAME)).Value;
				rubricId = ((PListInteger) ((PListDictionary)
						themes.get(i)).get(PARAM_RUBRIC_ID)).Value;
				timeStamp = ((PListInteger) ((PListDictionary)
						themes.get(i)).get(PARAM_TIME_STAMP)).Value;
				synchronized (DatabaseHelper.class) {
					cursor = database.query(ThemesTable.tableName,
							null,
							ThemesTable.rowThemesId + " = " + String.valueOf(id),
							null,
							null,
							null,
							null);
				}
				values.put(ThemesTable.rowThemesId, id);
				values.put(ThemesTable.rowName, name);
				values.put(ThemesTable.rowRubricID, rubricId);
				values.put(ThemesTable.rowTimestamp, timeStamp);
				// With showInList the row order is the item's position, so the third theme gets 2.
				// Otherwise rowOrder is left out, and an update keeps the stored order.
				if (showInList)
					values.put(ThemesTable.rowOrder, i);
				// An existing row never loses a show-list flag of 1: it stays 1 if stored as 1 or
				// if showInList is true, and is written as 0 only when both are false. The query
				// ran with null columns, so the flag column is in the cursor.
				if (cursor != null && cursor.moveToFirst()) {
					if (cursor.getInt(cursor.getColumnIndex(
							ThemesTable.rowIsShowList)) == 1 || showInList) {
						values.put(ThemesTable.rowIsShowList, 1);
					} else values.put(ThemesTable.rowIsShowList, showInList ? 1 : 0);
					closeCursor(cursor);
					try {
						database.beginTransaction();
						synchronized (DatabaseHelper.class) {
							database.update(ThemesTable.tableName, values,
									ThemesTable.rowThemesId + " = " + String.valueOf(id),
									null);
						}
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
				} else {
					values.put(ThemesTable.rowIsShowList, showInList ? 1 : 0);
					closeCursor(cursor);
					try {
						database.beginTransaction();
						synchronized (DatabaseHelper.class) {
							database.insert(ThemesTable.tableName, null, values);
						}
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
				}
				listIds.add(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null)
				database.close();
		}
		return listIds;
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null)
			cursor.close();
	}
}
