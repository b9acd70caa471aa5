/*
 * Holds a plist string after decoding decimal character references and collapsing "%%" to "%", the
 * same steps PList applies to the whole document.
 */
package com.dorsatix.velneria.plist;

public class PListString{
	
	public String Value;
	public PListString(String pValue){
		Value = pValue;
		
		int pos = Value.indexOf("&#");
		
		while (pos != -1){
			int endPos =  Value.indexOf(";", pos);
			if (endPos == -1) break;
			String newsub;
			try {
				int code = Integer.valueOf(Value.substring(pos + 2, endPos));
				// Unlike in PList, '<' and '&' decode to the plain characters here.
				newsub = String.valueOf(Character.toChars(code));
			} catch (IllegalArgumentException e) {
				pos = Value.indexOf("&#", pos + 2);
				continue;
			}
			
			String oldsub = Value.substring(pos, endPos + 1);
			
			Value = Value.replace(oldsub, newsub);

			// Scanning resumes one character before the replaced spot instead of at the start.
			pos = Value.indexOf("&#", pos - 1);
		} 
		
		Value = Value.replace("%%", "%");
	}
}
