package com.dorsatix.velneria.preference;

import android.content.SharedPreferences;

/**
 * String preferences stored through an Obfuscator. Puts collect in one editor until commit.
 */
public class PreferenceObfuscator {
	private final SharedPreferences preferences;
	private final Obfuscator obfuscator;
	private SharedPreferences.Editor editor;

	public PreferenceObfuscator(SharedPreferences preferences, Obfuscator obfuscator) {
		this.preferences = preferences;
		this.obfuscator = obfuscator;
	}

	/** A null value removes the key. */
	public void putString(String key, String value) {
		if (editor == null)
			editor = preferences.edit();
		if (value == null)
			editor.remove(key);
		else
			editor.putString(key, obfuscator.obfuscate(value));
	}

	/** The default when the key is missing or its value does not unobfuscate. */
	public String getString(String key, String defValue) {
		String value = preferences.getString(key, null);
		if (value == null)
			return defValue;
		try {
			return obfuscator.unobfuscate(value);
		} catch (Exception e) {
			return defValue;
		}
	}

	public void commit() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}
