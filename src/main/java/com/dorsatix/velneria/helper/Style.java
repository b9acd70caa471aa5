/*
 * Makes a CSS file available in the app cache and reads it back as text that ends with a closing
 * style tag. The constructor fixes the file location, and copy or checkFile must succeed before
 * getStyle has content to return. copy fills the file either from the bundled asset or by a server
 * request, depending on a stored version string.
 */
package com.dorsatix.velneria.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorsatix.velneria.core.Request;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Style {
	File cssFile;
	Context context;

	public Style(Context ctx) {
		context = ctx;
		// Creates ad_cache under the cache directory if it is missing, so later copies into it can
		// succeed.
		String sourceFilePath = context.getCacheDir().getAbsolutePath()
				+ "/ad_cache";
		File adDir = new File(sourceFilePath);
		if (!adDir.exists())
			adDir.mkdirs();
		cssFile = new File(sourceFilePath + "/style");
	}

	/**
	 * Returns true when the file already exists or was just produced; an existing file is never
	 * replaced here.
	 */
	public boolean copy() {
		boolean result = false;

		if (!cssFile.exists()) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// An unset CssVersion counts as 1.2, so the bundled asset is used until another
			// version is stored.
			if (prefs.getString("CssVersion", "1.2").equals("1.2")) {
				Log.i("KOMM", "load style cache");
				try {
					Help.copyFile(context.getAssets().open("style"), cssFile);
					result = true;
				} catch (IOException e) {
					e.printStackTrace();

				}
			} else {
				Request download = new Request(context, "GetCss");
				// Success also requires the file to exist afterwards, since the request result
				// alone does not show that the file was written.
				if (download.downloader() == Request.PROTOCOL_OK && cssFile.exists()) {
					result = true;
				}
			}
		} else {
			result = true;
		}
		return result;
	}

	public boolean checkFile() {
		return copy();
	}

	public String getStyle() {

		StringBuilder text = new StringBuilder();

		try {
			BufferedReader br = new BufferedReader(new FileReader(cssFile));

			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append(System.getProperty("line.separator"));
			}
			br.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The closing tag is appended even when reading failed, so a missing file yields just
		// "</style>"; callers supply the opening tag.
		text.append("</style>");

		return text.toString();
	}

}
