package com.dorsatix.velneria.parser;

import android.content.Context;

import com.dorsatix.velneria.Utils;
import com.dorsatix.velneria.helper.Style;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListString;

/**
 * Stores the article CSS of a GetCss answer (Body key "Css") as the opening of a style element in
 * the file that Style reads and closes.
 */
public class GetCss {
	private static final String PARAM_CSS = "Css";

	public GetCss(Object bodyNode, Context context) {
		new Style(context); // creates the cache folder
		String css = ((PListString) ((PListDictionary) bodyNode).get(PARAM_CSS)).Value;
		Utils.textToFile("<style type=\"text/css\">\n" + css + "\n", context.getCacheDir().getAbsolutePath() + "/ad_cache/style");
	}
}
