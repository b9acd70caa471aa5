package com.dorsatix.velneria.helper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dorsatix.velneria.adv.NSAStatistic;

/**
 * Each start uploads the collected ad statistics on a new thread. onBind returns null, so the
 * service cannot be bound.
 */
public class UpdateStatisticService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("UpdateStatisticService", "uploadStat");
		NSAStatistic.uploadStat(this);
	}
}
