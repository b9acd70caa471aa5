/*
 * Caches one image per row id, naming the file by the id in decimal, using a new Apache HttpClient
 * per download with 5-second connect and read timeouts. getImagePath and getImageUri expose the
 * file so callers can display it. setImage only checks that a usable cached file exists.
 * downloadImage(newest) skips the network on a cache hit unless newest forces a refetch.
 */
package com.dorsatix.velneria.helper;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageDownloaderHelper
{
	String id;
	String url;
	File imageFile;
	
	public ImageDownloaderHelper(int row_id, String url)
	{
		this.url = url;
		this.id = String.valueOf(row_id);
		this.imageFile = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/" + String.valueOf(row_id));
	}
	
	public Uri getImageUri() {
		return Uri.parse(imageFile.toString());
	}
	
	public String getImagePath() {
		return imageFile.toString();
	}
	
	public boolean setImage()
	{
		boolean ret = false;
		// A row id of 0 or an empty URL counts as no image even when a file exists.
		if(!id.equals("0") && !url.equals("") && imageFile.exists()) {
			ret = true;
		}
		return ret;
	}
	
	public boolean downloadImage() {
		return downloadImage(false);
	}
	
 	public boolean downloadImage(boolean newest)
	{
		boolean ret = false;
		if(imageFile.exists() && !newest) {
			ret = true;
		}
		else {
			HttpClient httpclient = new DefaultHttpClient();
			try
			{
				HttpGet request = new HttpGet(url);
				HttpParams params = httpclient.getParams();
		        // Both timeouts are in milliseconds, so a stalled connect or read fails after 5 s
		        // and lands in the catch block.
		        HttpConnectionParams.setConnectionTimeout(params, 5000);
			    HttpConnectionParams.setSoTimeout(params, 5000);
			    HttpResponse response = httpclient.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Bitmap imgBitmap = BitmapFactory.decodeStream(is);
					FileOutputStream fos = new FileOutputStream(imageFile);
					try {
						imgBitmap.compress(CompressFormat.PNG, 100, fos);
					} finally {
						fos.close();
					}
					ret = true;
				}
				else {
					ret = false;
				}
				// Consuming the entity releases the response after either branch; it is skipped
				// when an exception jumps to the catch.
				response.getEntity().consumeContent();
			}
			catch (Exception e) {
				e.printStackTrace();
				// Deleting on any failure keeps a partial file from being taken as cached; with
				// newest set, the older copy is lost too.
				imageFile.delete();
			}
			finally {
				// Shutdown runs on every path and frees the connections of the client created for
				// this call.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return ret;
	}
}
