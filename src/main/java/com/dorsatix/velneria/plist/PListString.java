package com.dorsatix.velneria.plist;

public class PListString{
	
	public String Value;
	public PListString(String pValue){
		Value = pValue;
		
		// Repeats PList's decoding on already-parsed text, so source "%%%%" ends as "%" and a
		// reference left after parsing is decoded here.
		int pos = Value.indexOf("&#");
		
		while (pos != -1){
			int endPos =  Value.indexOf(";", pos);
			int code = Integer.valueOf(Value.substring(pos + 2, endPos));
			
			String oldsub = Value.substring(pos, endPos + 1);
			String newsub = String.valueOf(Character.toChars(code));
			
			Value = Value.replace(oldsub, newsub);

			pos = Value.indexOf("&#");
		} 
		
		Value = Value.replace("%%", "%");
	}
}
