package com.dorsatix.velneria.parser;

import android.content.Context;

import com.dorsatix.velneria.Utils;
import com.dorsatix.velneria.helper.Help;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListString;

/**
 * Stores the help page of a GetHelp answer (Body key "Help", an HTML page with a head) in the file
 * that Help reads.
 */
public class GetHelp {
	private static final String PARAM_HELP = "Help";

	public GetHelp(Object bodyNode, Context context) {
		new Help(context); // creates the cache folder
		String help = ((PListString) ((PListDictionary) bodyNode).get(PARAM_HELP)).Value;
		Utils.textToFile(help, context.getCacheDir().getAbsolutePath() + "/ad_cache/help");
	}
}
