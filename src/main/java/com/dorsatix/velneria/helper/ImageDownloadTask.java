/*
 * Caches one image per id as a PNG file under external storage and shows it in an ImageView,
 * hiding an optional companion TextView once the picture is shown. downloadImage fetches the URL
 * only when the cache file is missing, decodes it and rewrites it as PNG. setImage then posts the
 * view updates from a background thread, and setImageFromUIThread makes them directly on the UI
 * thread. Posted updates apply only while the image view's tag equals the id in decimal, so a
 * recycled row now showing another id is left alone.
 */
package com.dorsatix.velneria.helper;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsatix.velneria.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;

public class ImageDownloadTask
{
	private int id;
	private String url;
	private ImageView imageView;
	private TextView textView;
	/**
	 * Cache file that every method checks with exists(), so it also serves as the flag that a
	 * download succeeded.
	 */
	private File imageFile;
	
	public ImageDownloadTask(int id, String url, ImageView imageView, TextView textView)
	{
		this.id = id;
		this.url = url;
		this.imageView = imageView;
		this.textView = textView;
		// The cache file is named by the id in decimal, e.g. id 42 gives Velneria_cache/42 under
		// external storage, the same naming the other downloaders use.
		this.imageFile = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/" + String.valueOf(id));
	}
	
	public ImageDownloadTask(int id, String url, ImageView imageView)
	{
		this.id = id;
		this.url = url;
		this.imageView = imageView;
		this.textView = null;
		this.imageFile = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/" + String.valueOf(id));
	}
	
	public int getId() { return this.id; }
	
	public String getUrl() { return this.url; }
	
	/**
	 * Touches the views directly, so it must run on the UI thread; returns true only on a cache
	 * hit and leaves the views unchanged otherwise.
	 */
	public boolean setImageFromUIThread()
	{
		boolean ret = false;
		if(imageFile.exists()) {
			imageView.setImageURI(Uri.parse(imageFile.toString()));
			if(textView != null) {
				textView.setVisibility(View.GONE);
			}
			ret = true;
		}
		return ret;
	}
	
	public boolean setImage()
	{
		boolean ret = false;
		
		// On a cache hit the image is shown; on a miss the image is hidden if a text view exists,
		// otherwise a placeholder is shown.
		if (imageFile.exists() && ((String) imageView.getTag()).equals(String.valueOf(id)))
		{
			imageView.post(new Runnable() {
				public void run() {
					imageView.setImageURI(Uri.parse(imageFile.toString()));
				}
			});
			if(textView != null)
				textView.post(new Runnable() {
					public void run() {
						textView.setVisibility(View.GONE);
					}
				});
			ret = true;
		}
		else if(textView != null && ((String) imageView.getTag()).equals(String.valueOf(id)))
		{
			// With a text view and no cached file, the image view is removed so only the text
			// remains.
			imageView.post(new Runnable() {
				public void run() {
					imageView.setVisibility(View.GONE);
				}
			});
		}
		else if (((String) imageView.getTag()).equals(String.valueOf(id)))
		{
			imageView.post(new Runnable() {
				public void run() {
					imageView.setImageResource(R.drawable.nothumbnail);
				}
			});
		}
		
		// True only on a cache hit; posting the placeholder or hiding the image still returns
		// false.
		return ret;
	}
	
	public boolean downloadImage()
	{
		// The placeholder is posted before the cache check, so it shows until a later setImage
		// call replaces it.
		if (imageView.getTag().equals(String.valueOf(id)))
		{
			imageView.post(new Runnable() {
				public void run() {
					imageView.setImageResource(R.drawable.nothumbnail);
				}
			});
		}
		
		boolean ret = false;
		
		if(!imageFile.exists())
		{
			String proxyHost = android.net.Proxy.getDefaultHost();
			int proxyPort = android.net.Proxy.getDefaultPort();
			try
			{
				URL bitmapUrl = new URL(url);
				HttpURLConnection conn;
				// Only a positive port is taken as a configured system proxy; otherwise the
				// connection is direct.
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
				InputStream is = null;
				FileOutputStream fos = null;
				try
				{
					conn.connect();
					is = conn.getInputStream();
					Bitmap imgBitmap = BitmapFactory.decodeStream(is);
					// decodeStream returns null for data it cannot decode, so nothing is written
					// and ret stays false.
					if(imgBitmap != null)
					{
						fos = new FileOutputStream(imageFile);
						boolean written = imgBitmap.compress(CompressFormat.PNG, 100, fos);
						// Closed and nulled here so a close failure raises IOException before ret
						// is set, and the finally block does not close the stream a second time.
						fos.close();
						fos = null;
						ret = written;
					}
				}
				finally
				{
					closeQuietly(fos);
					closeQuietly(is);
					conn.disconnect();
					// Removing the file on any failure keeps a partial or empty file from passing
					// the exists() check as a cached image.
					if(!ret)
						imageFile.delete();
				}
			}
			catch (MalformedURLException e1)
			{
				e1.printStackTrace();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		else {
			ret = true;
		}
		return ret;
	}
	
	private static void closeQuietly(Closeable c)
	{
		if(c != null) {
			// Close errors are swallowed so they cannot replace an exception already thrown from
			// the try block.
			try { c.close(); } catch (IOException e) { }
		}
	}
}
