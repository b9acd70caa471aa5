/*
 * Posts a shared item to the user's Facebook wall through the legacy Facebook Android SDK.
 * postToWall first requests the publish_stream permission, and only when that authorization
 * completes does publishPhoto build a JSON attachment from the sharing data and open the
 * stream.publish dialog. Errors from either dialog show the same failure toast, and cancelling
 * shows nothing. One Facebook object is shared by authorization, the publish dialog and the
 * user-id request.
 */
package com.dorsatix.velneria.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dorsatix.velneria.R;
import com.dorsatix.velneria.Utils;
import com.dorsatix.velneria.sharing.twitter.SendTwitActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleFacebook {

	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	private Activity app;

	public SimpleFacebook(Activity app) {
		this.app = app;
	}

	public static void showSuccesToast(Context ctx) {
		Utils.showToast(ctx, R.string.toast_soz_rigth);
	}

	public static void showUnSuccesToast(Context ctx) {
		Utils.showToast(ctx, R.string.toast_soz_wrong);
	}

	private void publishPhoto(String imageURL, final SendTwitActivity.SharingData mData) {
		Log.d("FACEBOOK", "Post to Facebook!");
		try {
			JSONObject attachment = new JSONObject();
			attachment.put("name", mData.title);
			attachment.put("href", mData.getLinkToKommers());
			attachment.put("description", getContentForFacebook(mData));
			// The media array is added only when an image URL is given, and it uses that URL both
			// as the picture and as its link.
			if (imageURL != null) {
				JSONObject media = new JSONObject();
				media.put("type", "image");
				media.put("src", imageURL);
				media.put("href", imageURL);
				attachment.put("media", new JSONArray().put(media));
			}
			JSONObject img1 = new JSONObject();
			JSONObject properties = new JSONObject();
			img1.put("text", "Коммерсантъ  Mobile");
			img1.put("href", "https://market.android.com/details?id=com.dorsatix.velneria");
			properties.put("Опубликовано с помощью", img1);

			attachment.put("properties", properties);

			Log.d("FACEBOOK", attachment.toString());

			Bundle params = new Bundle();
			params.putString("attachment", attachment.toString());
			facebook.dialog(app, "stream.publish", params, new Facebook.DialogListener() {
				public void onComplete(Bundle values) {
					// A completed dialog whose values lack post_id shows no toast at all.
					if (values != null && values.containsKey("post_id")) {
						SimpleFacebook.showSuccesToast(app);
					}
				}

				public void onFacebookError(FacebookError e) {
					showUnSuccesToast(app);
				}

				public void onError(DialogError e) {
					showUnSuccesToast(app);
				}

				public void onCancel() {
				}
			});

		} catch (JSONException e) {
			// A JSON failure is only logged, so no dialog opens and the user sees no toast.
			Log.e("FACEBOOK", e.getLocalizedMessage(), e);
		}

	}

	public void postToWall(final String photoUrl, final SendTwitActivity.SharingData mData) {
		facebook.authorize(app, new String[] { "publish_stream" }, new Facebook.DialogListener() {
			@Override
			public void onFacebookError(FacebookError e) {
				showUnSuccesToast(app);
			}

			@Override
			public void onError(DialogError e) {
				showUnSuccesToast(app);
			}

			@Override
			public void onComplete(Bundle values) {
				publishPhoto(photoUrl, mData);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private String getContentForFacebook(SendTwitActivity.SharingData mData) {
		StringBuilder sb = new StringBuilder();
		if (mData.subTitle != null) {
			// With subtitle S and description D the result is "<i>S.</i>\n D", each part first
			// passed through Utils.prepareStr, and a null part is simply left out.
			sb.append("<i>").append(Utils.prepareStr(mData.subTitle)).append(".</i>\n ");
		}
		if (mData.description != null) {
			sb.append(Utils.prepareStr(mData.description));
		}

		return sb.toString();
	}

	/**
	 * Requests the same publish_stream permission as postToWall, but it hands the outcome to the
	 * caller's listener and publishes nothing.
	 */
	public void authorize(Facebook.DialogListener listener) {
		facebook.authorize(app, new String[] { "publish_stream" }, listener);
	}

	public void getUserId(AsyncFacebookRunner.RequestListener requestListener) {
		// A new runner wraps the shared Facebook object on each call, and the reply to the "me"
		// request arrives in the given listener rather than as a return value.
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
		mAsyncRunner.request("me", requestListener);
	}
}
