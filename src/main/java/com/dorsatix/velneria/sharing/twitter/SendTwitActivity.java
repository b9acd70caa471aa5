package com.dorsatix.velneria.sharing.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dorsatix.velneria.R;
import com.dorsatix.velneria.facebook.SimpleFacebook;

import java.io.Serializable;

import twitter4j.TwitterFactory;

/**
 * Posts the article's title and link (extra "data") to Twitter, then shows the result and closes.
 */
public class SendTwitActivity extends Activity {

	/** What the share dialog hands to each sharing screen. */
	public static class SharingData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public String subTitle;
		/** The article picture's web address. */
		public String link;
		public String description;
		/** The cached article picture as a file URI. */
		public String filePicture;
		public int articleId;

		/** The article on the paper's web site. */
		public String getLinkToKommers() {
			return "https://www.velneria.ru/doc/" + articleId;
		}
	}

	private ProgressDialog mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharingData data = (SharingData) getIntent().getSerializableExtra("data");
		mProgress = ProgressDialog.show(this, null, getString(R.string.twitter_wait));
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					TwitterFactory.getSingleton().updateStatus(data.title + " " + data.getLinkToKommers());
					return true;
				} catch (Exception e) {
					Log.e("Twitter", "post failed", e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean done) {
				mProgress.dismiss();
				if (done)
					SimpleFacebook.showSuccesToast(SendTwitActivity.this);
				else
					SimpleFacebook.showUnSuccesToast(SendTwitActivity.this);
				finish();
			}
		}.execute();
	}
}
