/*
 * Talks to the LiveJournal flat interface by HTTP POST. authorisation and post build lists of form
 * fields, and sendRequest sends them URL-encoded to an endpoint that a system property can
 * override. The reply's key/value lines are parsed into a map, whose "success" and "errmsg"
 * entries fill a ResponseError. getMessage builds the HTML body of a post. Each request uses its
 * own client, which is shut down afterwards.
 */
package com.dorsatix.velneria.sharing.lj;

import android.text.TextUtils;
import android.text.format.Time;

import com.dorsatix.velneria.Utils;
import com.dorsatix.velneria.sharing.twitter.SendTwitActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class SimpleLiveJournal {
	/**
	 * Ten seconds, used both as the connect timeout and as the socket read timeout.
	 */
	private static final int CONNECTION_TIMEOUT = 10 * 1000;

	/**
	 * Each non-null field is appended: the title as an h1 link, the subtitle in italics, link as
	 * an image and the description. The attribution line is always added, so with every field null
	 * the result is "\n" followed by the attribution link.
	 */
	public static String getMessage(SendTwitActivity.SharingData mData) {
		StringBuilder sb = new StringBuilder();
		if (mData.title != null) {
			sb.append("<h1><a href=\"").append(mData.getLinkToKommers())
					.append("\">").append(Utils.prepareStr(mData.title))
					.append("</a></h1>");
		}
		if (mData.subTitle != null) {
			sb.append("<i>").append(Utils.prepareStr(mData.subTitle))
					.append("</i>\n");
		}
		if (mData.link != null) {
			sb.append("<img src=\"").append(mData.link).append("\" />\n");
		}
		if (mData.description != null) {
			sb.append(Utils.prepareStr(mData.description)).append("\n");
		}
		sb.append("\n")
				.append("Опубликовано с помощью: <a href=\"")
				.append("https://market.android.com/details?id=com.dorsatix.velneria")
				.append("\">Коммерсантъ  Mobile</a>");
		return sb.toString();
	}

	public SimpleLiveJournal() {
	}

	/**
	 * Sends mode=login with the user and password; the outcome depends only on the reply's success
	 * field.
	 */
	public ResponseError authorisation(String mUser, String mPassword) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("mode", "login"));
		nameValuePairs.add(new BasicNameValuePair("user", mUser));
		nameValuePairs.add(new BasicNameValuePair("password", mPassword));
		return sendRequest(mUser, mPassword, nameValuePairs);
	}

	public ResponseError post(String mUser, String mPassword,
			SendTwitActivity.SharingData data, String title) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("mode", "postevent"));
		nameValuePairs.add(new BasicNameValuePair("user", mUser));
		nameValuePairs.add(new BasicNameValuePair("password", mPassword));
		nameValuePairs.add(new BasicNameValuePair("event", getMessage(data)));
		// The subject falls back to the prepared data title when the title is null or empty.
		nameValuePairs
				.add(new BasicNameValuePair("subject", TextUtils.isEmpty(title) ? Utils.prepareStr(data.title)
						: title));
		// The date fields come from the device's current local time. Time.month is zero-based, so
		// March gives month 2, which is sent as "3".
		Time t = new Time();
		t.set(System.currentTimeMillis());

		nameValuePairs
				.add(new BasicNameValuePair("year", String.valueOf(t.year)));
		nameValuePairs.add(new BasicNameValuePair("mon", String
				.valueOf(t.month + 1)));
		nameValuePairs.add(new BasicNameValuePair("day", String
				.valueOf(t.monthDay)));
		nameValuePairs
				.add(new BasicNameValuePair("hour", String.valueOf(t.hour)));
		nameValuePairs
				.add(new BasicNameValuePair("min", String.valueOf(t.minute)));

		return sendRequest(mUser, mPassword, nameValuePairs);
	}

	/**
	 * Never throws for network failures. A status other than 200 gives ERROR_ANSWER with msg null.
	 * A 200 reply takes its code from success and its msg from errmsg, which is null when absent.
	 * Protocol and IO exceptions give ERROR_ANSWER with the exception message.
	 */
	private ResponseError sendRequest(String mUser, String mPassword,
			List<NameValuePair> nameValuePairs) {
		ResponseError error = new ResponseError();

		HttpClient httpClient = new DefaultHttpClient();

		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(),
				CONNECTION_TIMEOUT);

		HttpPost httppost = new HttpPost(System.getProperty("velneria.v1.ljUrl", "https://www.livejournal.com/interface/flat"));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				Map<String, String> map = parseResponse(response.getEntity());
				// When the reply has no success key, parseError gets null and the code becomes
				// ERROR_ANSWER.
				error.parseError(map.get("success"));
				error.msg = map.get("errmsg");
			} else {
				error.code = ResponseError.ERROR_ANSWER;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			error.msg = e.getMessage();
			error.code = ResponseError.ERROR_ANSWER;
		} catch (IOException e) {
			e.printStackTrace();
			error.msg = e.getMessage();
			error.code = ResponseError.ERROR_ANSWER;
		} finally {
			// Runs on every path, including exceptions, so this request's connections are
			// released.
			httpClient.getConnectionManager().shutdown();
		}
		return error;
	}

	// The flat protocol answers with alternating key and value lines.
	private Map<String, String> parseResponse(HttpEntity entity)
			throws ParseException, IOException {
		// Reads the whole body, then takes lines two at a time as key and value. A final key
		// without a value line is dropped, and a repeated key keeps its last value. For example,
		// "success\nOK\nerrmsg" gives {success=OK}.
		Map<String, String> responseMap = new HashMap<String, String>();
		String out = EntityUtils.toString(entity);
		BufferedReader br = new BufferedReader(new StringReader(out));
		String key = null, value = null;
		while ((key = br.readLine()) != null) {
			if ((value = br.readLine()) != null) {
				responseMap.put(key, value);
			}
		}
		return responseMap;
	}

	/**
	 * code starts as ERROR_OK and is changed only by parseError or by sendRequest's failure
	 * branches.
	 */
	static class ResponseError {
		public static final int ERROR_OK = 0;

		public static final int ERROR_ANSWER = 1;

		public int code = ERROR_OK;

		public String msg;

		/**
		 * Only the exact, case-sensitive string "OK" gives ERROR_OK; null or any other value, such
		 * as "FAIL", gives ERROR_ANSWER.
		 */
		public void parseError(String succes) {
			if (succes != null && succes.equals("OK")) {
				code = ERROR_OK;
			} else {
				code = ERROR_ANSWER;
			}
		}
	}
}
