package com.dorsatix.velneria.helper;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes the HTML character references in the titles the server sends, for plain TextViews.
 */
public class HtmlEntities {
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");
	private static final HashMap<String, String> NAMED = new HashMap<String, String>();
	static {
		String[] pairs = { "amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'", "nbsp", "\u00a0",
				"laquo", "\u00ab", "raquo", "\u00bb", "ndash", "\u2013", "mdash", "\u2014", "hellip", "\u2026",
				"bdquo", "\u201e", "ldquo", "\u201c", "rdquo", "\u201d", "lsquo", "\u2018", "rsquo", "\u2019",
				"copy", "\u00a9", "reg", "\u00ae", "deg", "\u00b0", "euro", "\u20ac", "times", "\u00d7", "minus", "\u2212" };
		for (int i = 0; i < pairs.length; i += 2)
			NAMED.put(pairs[i], pairs[i + 1]);
	}

	/** null stays null; an unknown name is left as it is. */
	public static String decode(String text) {
		if (text == null)
			return null;
		Matcher m = ENTITY.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			String value;
			if (name.charAt(0) != '#')
				value = NAMED.get(name);
			else if (name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X'))
				value = codePoint(name.substring(2), 16);
			else
				value = codePoint(name.substring(1), 10);
			m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** The character for a numeric reference, or null when the number is no valid code point. */
	private static String codePoint(String digits, int radix) {
		try {
			int cp = Integer.parseInt(digits, radix);
			if (!Character.isValidCodePoint(cp))
				return null;
			return new String(Character.toChars(cp));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
