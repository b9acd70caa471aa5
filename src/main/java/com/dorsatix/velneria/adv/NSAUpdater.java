/*
 * Downloads a resource with HTTP GET and returns an identifier taken from it. In hash mode the
 * whole body is read as text and the part between hash tags is returned. Otherwise the body is
 * parsed as a property list: when its Version equals NSAParser.NSA_VERSION, any Banners array goes
 * to NSAParser with the platform id and the pixel flag, and BannerPlatformID is returned. setPixel
 * must come before update for the parser to get 1 instead of 0.
 */
package com.dorsatix.velneria.adv;

import android.content.Context;
import android.net.Proxy;

import com.dorsatix.velneria.plist.PList;
import com.dorsatix.velneria.plist.PListArray;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListString;

import java.io.BufferedInputStream;
import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class NSAUpdater {
	private String url;
	private Context context;
	private String KEY_VERSION = "Version";
	private String KEY_BANNERS = "Banners";
	private String KEY_PLATFORM = "BannerPlatformID";
	/**
	 * Chooses between the plain-text hash reply and the property-list reply.
	 */
	private boolean isHash;
	/**
	 * Passed to NSAParser; it stays 0 unless setPixel was called.
	 */
	private int pixel = 0;
	
	public NSAUpdater(String url, Context context, boolean isHash){
	    this.url = url;
	    this.context = context;
	    this.isHash = isHash;
	}
	
	public void setPixel(){
	    pixel = 1;
	}

    /**
     * Returns "" when url is null or empty, when the status is not 200, when the hash tags are
     * missing, when the version does not match, or on a network error.
     */
    public String update() {
        String platformId = "";
        if (url != null && !url.equals("")) {
            
            String hostName = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            HttpClient mHttpClient = new DefaultHttpClient();
            // The system default proxy is used only when its port is positive.
            if (port > 0) {
                HttpHost proxy = new HttpHost(hostName, port);
                mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            HttpGet mHttpGet = new HttpGet(url);
            
            try {
                HttpResponse response = mHttpClient.execute(mHttpGet);
                
                if (response.getStatusLine().getStatusCode() == 200) {
                    if (isHash) {
                        // Reads one byte at a time until end of stream; 25600 and 80 are only
                        // starting sizes, and the byte buffer grows as needed.
                        BufferedInputStream reader = new BufferedInputStream(response.getEntity().getContent(), 25600);
                        ByteArrayBuffer line = new ByteArrayBuffer(80);
                        while (true) {
                            int next = reader.read();
                            if (next == -1){
                                break;
                            }
                            line.append((byte) next);
                        }
                        // Bytes are decoded with the platform default charset.
                        String answerInputString = new String(line.toByteArray());
                        // Takes the text between the first <hash> and the first </hash>. Without
                        // both tags, the opening one first, the result stays empty.
                        int hashStart = answerInputString.indexOf("<hash>");
                        int hashEnd = answerInputString.indexOf("</hash>");
                        // For "<hash>ab</hash>", hashStart is 0 and hashEnd is 8, so substring(6,
                        // 8) yields "ab". A closing tag before the opening one leaves the result
                        // empty.
                        if (hashStart >= 0 && hashEnd >= hashStart + "<hash>".length()) {
                            platformId = answerInputString.substring(hashStart + "<hash>".length(), hashEnd);
                        }
                    } else {
                        PListDictionary incomingList;
                        PList p = new PList(context, response.getEntity().getContent());
                        incomingList = (PListDictionary) (p.answerInPlist);
                        PListString versionAdaptive = ((PListString) incomingList.get(KEY_VERSION));
                        String versionString = versionAdaptive.Value;
                        // When the version differs, no banners are parsed and "" is returned.
                        if (versionString.equals(NSAParser.NSA_VERSION)) {
                            
                            PListArray bannersArray = (PListArray) incomingList.get(KEY_BANNERS);
                            // A reply without Banners still returns its platform id.
                            if(bannersArray != null){
                                NSAParser nsa = new NSAParser(context, bannersArray, ((PListString) incomingList.get(KEY_PLATFORM)).Value, pixel);
                                nsa.parse();
                            }
                            platformId = ((PListString) incomingList.get(KEY_PLATFORM)).Value;
                        }
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
    
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Releases the client's connections whether the request succeeded or failed.
                mHttpClient.getConnectionManager().shutdown();
            }
        }
        return platformId;
    }

}
