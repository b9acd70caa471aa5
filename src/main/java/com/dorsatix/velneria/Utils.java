/*
 * Static helpers for launching the document screen with the id list of a cursor, showing short
 * toasts, cutting article HTML down to the body of its first div, and writing a string to a file.
 */
package com.dorsatix.velneria;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.dorsatix.velneria.database.ArticlesTable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Utils {
		
	/**
	 * Returns an empty list for a null or empty cursor. Afterwards the cursor is left past its
	 * last row.
	 */
	private static ArrayList<Integer> getArticlesNumbers(Cursor mCursor) {
		ArrayList<Integer> idList = new ArrayList<Integer>();
		if (mCursor != null) {
			if (mCursor.moveToFirst()){
				do {
					idList.add(mCursor.getInt((mCursor.getColumnIndex(ArticlesTable.rowId))));
				} while (mCursor.moveToNext());
			}		  
		}
		return idList;
	}

	public static void launchDoc(Context ctx, String id, Cursor mCursor) {
		ArrayList<Integer> listArticles = getArticlesNumbers(mCursor);
		Intent docIntent = new Intent();
		docIntent.setData(Uri.parse("doc://" + id));
		docIntent.putIntegerArrayListExtra("listArticles", listArticles);
		ctx.startActivity(docIntent);
	}
	
	public static void showToast(Context ctx, String txt) {
	    Toast.makeText(ctx, txt, Toast.LENGTH_SHORT).show();    	
    }
	
	public static void showToast(Context ctx, int txt) {
	    Toast.makeText(ctx, txt, Toast.LENGTH_SHORT).show();    	
    }
	
	/**
	 * For "<div class=x>Hi<br>\n</div>", the opening tag is removed, the text up to "</div>" gives
	 * "Hi<br>\n", the trailing newline is trimmed and the br is dropped, giving "Hi".
	 */
	public static String prepareStr(String text) {
	    StringBuilder prepareText = new StringBuilder();
	    int st, end;
	    String mainText = text;
	    try{
	    	if (text != null) {
		    	 // Uppercase "<DIV" is searched first, and lowercase only if it is absent.
		    	 st = text.indexOf("<DIV");
		    	 if (st == -1) {
		    		 st = text.indexOf("<div");
		    	 }
		    	 
		    	 // The st != -1 check below makes a result taken from st = -1 irrelevant.
		    	 end = text.indexOf(">", st);		    	  
		    	  if (st != -1 && end != -1) {    		  
		    		  String cutText = text.substring(st,end+">".length());
		    		  // replace removes every occurrence of that exact opening tag, not only the
		    		  // first.
		    		  text = text.replace(cutText, "");    		    		 
		    		  int start = st;
		    		  
		    		  st = text.indexOf("</DIV>", start);
		    		  if(st == -1) st = text.indexOf("</div>", start);
		    		  
		    		  if (st != -1) {		    			 
		    			  cutText = text.substring(start, st);
		    			 prepareText.append(cutText);
		    		  }			    		  
		    	  } 
		     }
	    }catch (Exception e) {
	    	
		}
	    // With no div, no closing tag, or an exception, the untouched input is used instead.
	    if (prepareText.length() == 0 )  prepareText.append(mainText);
    	return removeBr(prepareText.toString()).replace("<br>", "").replace("<BR>", "");
    }
	
	/**
	 * Strips only leading and trailing newline characters; inner ones remain.
	 */
	private static String removeBr(String text) {
    	String prepare = text;
    	int st = 0;
    	int end = 0;
    	int i =0;
    	for(i =0; i < text.length(); i++) {
    		if (text.charAt(i) == '\n') {
    			st = i+1;
    		} else break;
    	}
    	if(st != 0) prepare = prepare.substring(st);
    	i = prepare.length();
    	end = i;
    	for(i = prepare.length()-1; i >= 0; i--) {
    		if (prepare.charAt(i) == '\n') {
    			end = i;
    		} else break;
    	}
    	// After the leading strip, end can be 0 only when the string is empty.
    	if(end == 0) return prepare;    	
    	return prepare.substring(0, end);
    }
	
	/**
	 * Overwrites the file (append is false) using the platform default charset, and IOExceptions
	 * are swallowed.
	 */
	public static void textToFile(String txt, String nameFile) {
	    BufferedInputStream in = null;
	    BufferedOutputStream out = null;
	    byte[] buff = new byte[8192];
	    int c;
	    File f = new File(nameFile);

	    in = new BufferedInputStream(new ByteArrayInputStream(txt.getBytes()));
	    try {
	      out = new BufferedOutputStream(new FileOutputStream(f, false));
	      while ((c = in.read(buff, 0, buff.length)) != -1)
	        out.write(buff, 0, c);
	    } catch (IOException e) {
	    } finally {
	      // in is always non-null here, so out is closed within this block.
	      if (in != null) {
	        try {
	          if (out != null) out.close();
	          in.close();
	        } catch (IOException e) {
	        }
	      }
	    }	
	  }
}
