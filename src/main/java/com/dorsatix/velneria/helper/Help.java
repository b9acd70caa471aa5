/*
 * Makes a help text available in a cache file and reads it back. The constructor fixes the file
 * location, and copy or checkFile fills the file if it is missing. getHelp then reads whatever the
 * file holds, so the file should be filled first.
 */
package com.dorsatix.velneria.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorsatix.velneria.core.Request;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class Help {
	Context context;
	File helpFile;
	
	public Help(Context context) {
		super();
		this.context = context;
		
		// The ad_cache directory is created if it is missing, so that copying or downloading can
		// open the help file inside it.
		String f = context.getCacheDir().getAbsolutePath()+"/ad_cache";
		File ff = new File(f);
		if(!ff.exists())
			ff.mkdirs();
		
		helpFile = new File(f+"/help");
	}
	
	public static void copyFile(InputStream is, File newLocation) throws IOException {
	    BufferedInputStream in = new BufferedInputStream(is);
	    // The file is opened with append false, so any existing file is overwritten from the
	    // start.
	    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(newLocation,false));

	    try {
	        byte[] buffer = new byte[8192];
	        int read;

	        while ((read = in.read(buffer, 0 ,buffer.length)) != -1) {
	            out.write(buffer, 0, read);
	        }
	    } catch (IOException ex) {
	        // A read or write failure is rethrown as a new IOException whose message names only
	        // the target path.
	        throw new IOException("IOException when transferring  to " + newLocation.getPath());
	    } finally {
	        if (in != null) {
	            try {
	                out.close();
	                in.close();
	            } catch (IOException ex) {
	                Log.e("KOMM", "Error closing files when transferring " + newLocation.getPath());
	            }
	        }
	    }
	}
	
	public boolean copy(){
		// An existing file is taken as current without any check of its content or version.
		if(!helpFile.exists()){
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			// A missing HelpVersion preference counts as "1.1", which copies the bundled asset,
			// and any other value downloads the help instead.
			String version = sharedPref.getString("HelpVersion", "1.1");
			
			 if (version.equals("1.1")){
				Log.i("KOMM", "load help cache");
				try {
					copyFile(context.getAssets().open("help"),helpFile);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
			else{
				Request req = new Request(context, "GetHelp");
				// A download counts as success only if the request reports PROTOCOL_OK and the
				// help file exists afterwards.
				if(req.downloader()== Request.PROTOCOL_OK && helpFile.exists()){
					return true;
				}
				else
					return false;
			}
			
		}
		else{
			return true;
		}
	}
	
	public boolean checkFile(){
		return copy();
	}
	
	public String getHelp(){
		StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(helpFile));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                // Each line gets the platform line separator back. A missing or unreadable file
                // yields an empty or partial text instead of an error.
                text.append(System.getProperty("line.separator"));
            }
            br.close();
        }
        catch (FileNotFoundException e) {
        	e.printStackTrace();
        }
        catch (IOException e) {
        	e.printStackTrace();
        }

		return text.toString();
	}

}
