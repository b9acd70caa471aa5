/*
 * Full-screen, untitled activity that shows the banner whose id arrives in the "banner_id" extra,
 * and finishes when the banner's close action posts to its handler.
 */
package com.dorsatix.velneria.adv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

public class NSAActivity extends Activity {
	private long banner_id;
	private NSABannerLayout bannerView;
	
	/**
	 * Any message finishes the activity; the banner sends one when a "close" item is tapped.
	 */
	Handler mHandler = new Handler() {
		 public void handleMessage(Message msg) {
			 finish();
		 }
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		banner_id = getIntent().getExtras().getInt("banner_id");
		setContentView(createView());
	}
	
	private NSABannerLayout createView() {
		bannerView = new NSABannerLayout(this, banner_id);
		bannerView.closeHandler = mHandler;
		
        return bannerView;
	}
}
