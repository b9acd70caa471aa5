package com.dorsatix.velneria.helper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	/** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
	public static String MD5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
			hex.append(String.format("%02x", b & 0xFF));
		return hex.toString();
	}
}
