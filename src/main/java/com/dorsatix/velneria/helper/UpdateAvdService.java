/*
 * Unbound service that, on each start, runs the GetAdvUrls request on a new background thread,
 * keeping the network call off the main thread; the result is not examined here.
 */
package com.dorsatix.velneria.helper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dorsatix.velneria.core.Request;

public class UpdateAvdService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("UpdateHashService", "GetAdvUrls");
		(new Thread(new Runnable() {
			@Override
			public void run() {
				Request request = new Request(UpdateAvdService.this, "GetAdvUrls");
				request.downloader();
			}
		})).start();
	}
}
