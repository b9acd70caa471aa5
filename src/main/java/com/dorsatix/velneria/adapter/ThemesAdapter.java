/*
 * Binds theme rows into row_themes views with the theme name and an icon chosen by the theme's
 * rubric. For each row, bindView looks up the rubric's topic name through the content resolver and
 * matches it, ignoring case, against localized topic names. It falls back to a table keyed by
 * rubric id only when no name is found. Rows that match neither show a placeholder.
 */
package com.dorsatix.velneria.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsatix.velneria.R;
import com.dorsatix.velneria.database.ThemesTable;
import com.dorsatix.velneria.database.TopicsTable;
import com.dorsatix.velneria.providers.ThemesProvider;

import java.util.HashMap;

public class ThemesAdapter extends CursorAdapter {

	/**
	 * Keys are lowercased localized topic names; mapInt below is keyed by rubric id instead.
	 */
	private HashMap<String, Integer> map;
	private HashMap<Integer, Integer> mapInt;
	private int rowThemeName;
	private int rowTopicId;

	ContentResolver cr;

	public ThemesAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);

		rowThemeName = c.getColumnIndex(ThemesTable.rowName);
		rowTopicId = c.getColumnIndex(ThemesTable.rowRubricID);

		// This resolver is kept for the per-row topic-name query in getTopicName.
		cr = context.getContentResolver();

		initMap(context);
	}

	private void initMap(Context ctx) {
		map = new HashMap<String, Integer>();
		mapInt = new HashMap<Integer, Integer>();
		
		// Keys are lowercased here so that bindView's lowercased, trimmed names can match them.
		map.put(ctx.getString(R.string.politics).toLowerCase(), R.drawable.topic_politica);
		map.put(ctx.getString(R.string.buisness).toLowerCase(), R.drawable.topic_bissnes);
		map.put(ctx.getString(R.string.world).toLowerCase(), R.drawable.topic_vmire);
		map.put(ctx.getString(R.string.accidents).toLowerCase(), R.drawable.topic_proish);
		map.put(ctx.getString(R.string.society).toLowerCase(), R.drawable.topic_obhestvo);
		map.put(ctx.getString(R.string.culture).toLowerCase(), R.drawable.topic_kultura);
		map.put(ctx.getString(R.string.sport).toLowerCase(), R.drawable.topic_sport);
		
		mapInt.put(2, R.drawable.topic_politica);
		mapInt.put(4, R.drawable.topic_bissnes);
		mapInt.put(5, R.drawable.topic_vmire);
		mapInt.put(6, R.drawable.topic_proish);
		mapInt.put(7, R.drawable.topic_obhestvo);
		mapInt.put(8, R.drawable.topic_kultura);
		mapInt.put(9, R.drawable.topic_sport);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		String name = cursor.getString(rowThemeName);
		int rubricId = cursor.getInt(rowTopicId);
		String topicName = getTopicName(rubricId);
		Integer res;
		// A name that is found but matches no key gives the placeholder. mapInt is consulted only
		// when the name lookup returns null.
		if (topicName != null) {
			res = map.get(topicName.toLowerCase().trim());
		} else {
			res = mapInt.get(rubricId);
		}
		
		ImageView topicIcon = (ImageView) view.findViewById(R.id.icon);
		if (res != null) topicIcon.setImageResource(res);
		else topicIcon.setImageResource(R.drawable.nothumbnail);

		// A null or empty name leaves the text view's current content unchanged.
		if (!TextUtils.isEmpty(name))((TextView) view.findViewById(R.id.theme_name)).setText(name);
	}

	// The provider takes the whole SQL query as the selection
	private String getTopicName(int topicId) {
		// Returns the first column of the first row, or null when the cursor is null or empty. The
		// cursor is closed in both cases.
		String ret = null;
		String query = "select name from "+ TopicsTable.tableName
				+ " where _id = " + topicId;
		
		Cursor cursor = cr.query(ThemesProvider.CONTENT_URI, null, query, null,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ret = cursor.getString(0);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return ret;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.row_themes, parent, false);

		return view;
	}

}
