/*
 * Fetches an image into the shared Velneria_cache folder, naming the file by the string id.
 * setImage only reports whether a usable cached file exists and touches no views.
 * downloadImage(newest) skips the network on a cache hit unless newest is true, which forces a
 * refetch that overwrites the file. Requests go through the system default HTTP proxy when one has
 * a positive port.
 */
package com.dorsatix.velneria.helper;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;

public class ImageDownloader
{
	int row_id;
	String id;
	String url;
	File imageFile;
	
	public ImageDownloader(int row_id, String id, String url)
	{
		this.row_id = row_id;
		this.url = url;
		this.id = id;
		this.imageFile = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/" + id);
	}
	
	public boolean setImage()
	{
		boolean ret = false;
		// An id of "0" or an empty URL counts as no image even when a file with that name exists.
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
			String proxyHost = android.net.Proxy.getDefaultHost();
			int proxyPort = android.net.Proxy.getDefaultPort();
			try
			{
				URL bitmapUrl = new URL(this.url);
				HttpURLConnection conn;
				if(proxyPort > 0)
				{
					SocketAddress proxyAddr = new InetSocketAddress(proxyHost, proxyPort);
					Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
					conn = (HttpURLConnection) bitmapUrl.openConnection(proxy);
				}
				else 
				{
					conn = (HttpURLConnection) bitmapUrl.openConnection();
				}
				conn.setDoInput(true);
				conn.connect();
				// Only a 200 response writes the file; any other code returns false and leaves an
				// existing cache file in place.
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					try {
						Bitmap imgBitmap = BitmapFactory.decodeStream(is);
						FileOutputStream fos = new FileOutputStream(imageFile);
						try {
							imgBitmap.compress(CompressFormat.PNG, 100, fos);
						} finally {
							fos.close();
						}
						ret = true;
					} finally {
						is.close();
						conn.disconnect();
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// Any exception, from connecting through writing, deletes the file; with newest
				// set, this also removes the older cached copy.
				imageFile.delete();
			}
		}
		return ret;
	}
}
