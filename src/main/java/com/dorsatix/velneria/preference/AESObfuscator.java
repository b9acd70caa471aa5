package com.dorsatix.velneria.preference;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obfuscates stored values with AES; the key comes from the salt, the package name and the
 * device id, so a value stored on one device does not read on another. A value is Base64 of the
 * random IV followed by the encrypted header and text.
 */
public class AESObfuscator implements Obfuscator {
	private static final String HEADER = "velneria.AESObfuscator-1|";
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private final SecretKey key;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			PBEKeySpec spec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
			key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	@Override
	public String obfuscate(String original) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal((HEADER + original).getBytes("UTF-8"));
			byte[] all = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(body, 0, all, iv.length, body.length);
			return Base64.encodeToString(all, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/** Throws when the value was not obfuscated with this key. */
	@Override
	public String unobfuscate(String obfuscated) throws Exception {
		byte[] all = Base64.decode(obfuscated, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
		String text = new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
		if (!text.startsWith(HEADER))
			throw new Exception("Header not found: " + obfuscated);
		return text.substring(HEADER.length());
	}
}
