package com.dorsatix.velneria.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListInteger;
import com.dorsatix.velneria.plist.PListString;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * Parsing of the version answer
 */
public class Version {
	//---- ProtocolVersion ----
	/**
	 * 0 - OK
	 * 1 - New version
	 * 2 - STOP
	 */
	public final static int PROTOCOL_VERSION_OK    = 0;
	public final static int PROTOCOL_VERSION_NEW   = 1;
	public final static int PROTOCOL_VERSION_STOP  = 2;

	//---- Constants ----
	private final String PARAM_CMD_SIGNAL = "CmdSignal";
	public static final String PARAM_HELP_VERSION = "HelpVersion";
	public static final String PARAM_CSS_VERSION = "CssVersion";
	private final String PARAM_CHECK_SUM = "ProgramCheckSum";
	private static final String PASSWORD = "PASSWORD_PLACEHOLDER";
	
	/* Variables for storing the parameters of parsing */
	Context context;
	PListDictionary bodyNode;
	String helpVersion, cssVersion;
	int cmdSignal;
	String checkSum;

	/**
	 * All four keys are read without presence checks. makeHash runs at once, so constructing an
	 * instance writes to the preferences.
	 */
	public Version(Object bodyObject, Context context) {
		this.context = context;
		bodyNode = (PListDictionary) bodyObject;
		
		helpVersion = ((PListString)bodyNode.get(PARAM_HELP_VERSION)).Value;
		cssVersion  = ((PListString)bodyNode.get(PARAM_CSS_VERSION)).Value;
		cmdSignal   = ((PListInteger)bodyNode.get(PARAM_CMD_SIGNAL)).Value;
		checkSum    = ((PListString)bodyNode.get(PARAM_CHECK_SUM)).Value;
		
		/* Store the salted hash of the program checksum */
		makeHash();
	}
	
	/**
	 * @return Help version
	 */
	public String getHelpVersion() {
		return helpVersion;
	}
	
	/**
	 * @return CSS version
	 */
	public String getCssVersion() {
		return cssVersion;
	}
	
	/**
	 * @return the command signal
	 */
	public int getCmdSignal() {
		return cmdSignal;
	}
	
	/**
	 * Saves the MD5 hash of the salted checksum to the preferences ("0" if MD5 is unavailable)
	 */
	private void makeHash() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor settings_editor = settings.edit();
		// The field is overwritten with the salted value, so it no longer holds the received
		// checksum afterwards.
		checkSum = PASSWORD + checkSum;
		
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset.
			digest.update(checkSum.getBytes());
			byte messageDigest[] = digest.digest();
			
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<messageDigest.length; i++){
			    // Masking with 0xFF turns the signed byte into 0..255. For example, -1 gives "ff"
			    // and 10 gives "a", which the loop pads to "0a". The result is always 32 hex
			    // characters.
			    String h = Integer.toHexString(0xFF & messageDigest[i]);
			    while (h.length() < 2)
			        h = "0" + h;
			    hexString.append(h);
			}
			
			settings_editor.putString("hash", hexString.toString());
			settings_editor.commit();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			
			// "0" is stored in this case, so the "hash" key is written on both paths.
			settings_editor.putString("hash", "0");
			settings_editor.commit();
		}
	}

}
