/*
 * Chooses and shows a banner of one type from the local banner store. run walks the stored banners
 * from a random position, downloads each candidate's images into the storage directory, and
 * accepts the first one that passes the date, page-targeting and show-frequency checks. It hands
 * that banner's image paths, ids and action URL to the banner view. When none qualifies and the
 * view still needs content, putBanner starts a background thread that looks for a pixel banner and
 * records an event for the first one that passes the same checks. The frequency check writes its
 * counters back to the store, so each passing check counts as a show.
 */
package com.dorsatix.velneria.adv;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;
import android.net.Uri;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorsatix.velneria.ClientState;
import com.dorsatix.velneria.database.ArticlesTable;
import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.providers.ArticlesProvider;
import com.dorsatix.velneria.providers.IssuesProvider;
import com.dorsatix.velneria.providers.NsaProvider;
import com.dorsatix.velneria.providers.ThemesProvider;
import com.dorsatix.velneria.providers.TopicsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * One instance serves one banner view and one banner type. run fills horizontal, vertical and the
 * view's content, while pixel lookups run on their own thread and share the instance lock with the
 * synchronized check methods.
 */
public class NSADownloader{
	/**
	 * Banner type matched against BANNERS_BANNER_TYPE in every query here. The values 1 and 2 also
	 * choose where isValidStatPages reads the current page; any other value lets the page check
	 * pass.
	 */
	private int type;
	/**
	 * Absolute path of the file named by the chosen banner's BANNERS_IMAGE id, set by run; null
	 * until a banner is found.
	 */
	private String vertical;
	/**
	 * Absolute path of the file named by the chosen banner's BANNERS_IMAGE_L id, set by run; null
	 * until a banner is found.
	 */
	private String horizontal;
	private Context context;
	private NSABannerView mBanner;

	public NSADownloader(Context contextnsadv,NSABannerView view,int type) {
		this.context = contextnsadv;
		this.mBanner = view;
		this.type = type;
	}

	/**
	 * Stores the parent id used for Rubric, Issues and Themes pages to look up that topic, issue
	 * or theme's stat page, so it must be set before run for those pages.
	 */
	public void setIpParent(int id){
		this.idParent = id;
	}

	public String getHorizontal()
        {
		return this.horizontal;
	}

	public String getVertical()
        {
		return this.vertical;
	}

	/**
	 * Runs preparePixel on a new thread for each call, so the caller does not block on the
	 * database. Several calls start several threads, which queue on the instance lock.
	 */
	public void putBanner()
        {
        Log.d("KOMM","put pixel");
			new Thread( new Runnable() {
				public void run()
                {
					preparePixel();
				}
			}).start();
	}


	/**
	 * Does its database and image download work on the calling thread. It reads banners of this
	 * type whose two image ids are both nonzero, and the cursor is closed in finally on every
	 * path.
	 */
	public void run()
        {
            Cursor cursor = null;
            try
            {
                StringBuilder query = new StringBuilder();
                query.append("select * from ")
                        .append(NSADatabase.TABLE_BANNERS)
                        .append(" where ")
                        .append(NSADatabase.BANNERS_BANNER_TYPE)
                        .append(" = ")
                        .append(this.type)
                        .append(" AND ")
                        .append(NSADatabase.BANNERS_IMAGE).append(" <> 0 AND ")
                        .append(NSADatabase.BANNERS_IMAGE_L).append(" <> 0");

                cursor = this.context.getContentResolver().query(NsaProvider.CONTENT_URI, null,
                        query.toString(), null, null);
                if ((cursor != null) && (cursor.moveToFirst()))
                {
                    int randomPos = cursor.getInt(
                            cursor.getColumnIndex(NSADatabase.BANNERS_BANNER_ID));
                    Log.d("NSAd", String.valueOf(cursor.getCount()));
                    // The start index is uniform in 0..count-1. With 4 banners and a draw of 2,
                    // the order tried is 2, 3, 0, 1.
                    int prev = new Random().nextInt(cursor.getCount());
                    int next = prev;

                    int start = prev;
                    boolean find = false;
                    boolean allComplete = false;

                    // walk the banners in a circle starting from a random position
                    while ((!find) && (!allComplete))
                    {
                        Log.d("NSAd", String.valueOf(next));
                        if (cursor.moveToPosition(next))
                        {
                            randomPos = cursor.getInt(
                                    cursor.getColumnIndex(NSADatabase.BANNERS_BANNER_ID));

                            query = new StringBuilder();
                            query.append("select ").append(NSADatabase.IMAGES_ID).append(",")
                                    .append(NSADatabase.IMAGES_URL).append(" from ")
                                    .append(NSADatabase.TABLE_IMAGES).append(" where ")
                                    .append(NSADatabase.IMAGES_BANNER_ID).append(" = ")
                                    .append(cursor.getInt(
                                            cursor.getColumnIndex(NSADatabase.BANNERS_BANNER_ID)));

                            // Reads the image ids and URLs of the current banner; imageDownloader
                            // walks and closes this cursor. Images are fetched before the other
                            // checks run, so a banner rejected later still leaves its files on
                            // disk.
                            Cursor cursorNext = this.context.getContentResolver().query(NsaProvider.CONTENT_URI, null,
                                    query.toString(), null, null);
                            // Order matters: images are downloaded first, and isValidTargeting
                            // writes updated show counters whenever it returns true, so it is
                            // evaluated after isValidStatPages.
                            if ((imageDownloader(cursorNext))
                                    && (isDateValid(cursor)) && (isValidStatPages(cursor)) &&
                                    (isValidTargeting(cursor)))
                            {

                                // Image files are named by image id inside the storage directory,
                                // the same names imageDownloader writes. file_l feeds horizontal
                                // and file_p feeds vertical.
                                File file_l = new File(NSADatabase.getStorageDirectory(),
                                        String.valueOf(cursor.getInt(
                                                cursor.getColumnIndex(NSADatabase.BANNERS_IMAGE_L))));
                                File file_p = new File(NSADatabase.getStorageDirectory(),
                                        String.valueOf(
                                                cursor.getInt(cursor.getColumnIndex(NSADatabase.BANNERS_IMAGE))));

                                if (((file_l.toString().endsWith("/0")) || (file_p.toString().endsWith("/0"))))
                                {
                                    find = false;
                                } else {
                                    this.horizontal = file_l.getAbsolutePath();

                                    this.vertical= file_p.getAbsolutePath();

                                    // The message carries the banner id in both what and arg1 and
                                    // the action URL in obj. setBannerData receives the banner and
                                    // platform ids as strings before setContent hands over the
                                    // message.
                                    Message message = new Message();
                                    message.what = cursor.getInt(cursor.getColumnIndex(NSADatabase.BANNERS_BANNER_ID));
                                    message.arg1 = message.what;
                                    message.obj = cursor.getString(cursor.getColumnIndexOrThrow(NSADatabase.BANNERS_ACTION_URL));

                                    this.mBanner.setBannerData(String.valueOf(cursor.getInt(cursor.getColumnIndex(NSADatabase.BANNERS_BANNER_ID))),
                                            String.valueOf(cursor.getInt(cursor.getColumnIndex(NSADatabase.BANNERS_PLATFORM_ID))), "0");
                                    this.mBanner.setContent(message);

                                    find = true;
                                }
                            } else {
                                // Only a failed check advances the index, which wraps to 0 past
                                // the last row.
                                next++;
                            }
                            if (next >= cursor.getCount()){
                                next = 0;
                            }

                        }

                        // Reaching the start index again means every banner was tried once. With a
                        // single banner, a failure wraps next back to 0 and ends the loop at once.
                        if (next == start){
                            allComplete = true;
                        }
                    }

                    // Falls back to a pixel banner only when no banner was found and the view
                    // still wants content; an empty query result takes the same fallback below.
                    if ((!find) && (this.mBanner.isNeedShow())) {
                        putBanner();
                    }
                }
                else if (this.mBanner.isNeedShow()) {

                    putBanner();
                }
            }
	  finally
        {
            if(cursor!=null){
                cursor.close();
            }
        }
    }

    /**
     * Scans pixel banners of this type in query order, records a statistic event for the first one
     * that passes the date, targeting and page checks, and returns. Targeting runs before the page
     * check here, so its counters are written even when the page check then rejects the row.
     * Nothing is recorded when no row passes.
     */
    private synchronized void preparePixel() {
        StringBuilder query = new StringBuilder();
        query.append("select * from ").append(NSADatabase.TABLE_BANNERS).append(" where ")
                .append(NSADatabase.BANNERS_BANNER_TYPE).append(" = ").append(this.type)
                .append(" AND ").append(NSADatabase.BANNERS_PIXEL).append(" = 1");
        Cursor cursor = null;
        try
        {
            cursor = this.context.getContentResolver().query(NsaProvider.CONTENT_URI, null, query.toString(), null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                do {
                    if ((isDateValid(cursor)) && (isValidTargeting(cursor)) &&
                            (isValidStatPages(cursor))) {
                        Log.e("Banner", "insert pixel banner");
                        putPixel(cursor);
                        return;
                    }
                }while (cursor.moveToNext());
            }
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

	/**
	 * Records an event through NSAStatistic with the banner id, platform id and "0" as strings,
	 * the same triple that run gives setBannerData.
	 */
	private synchronized void putPixel(Cursor cursor) {
		Log.i("Pixel", " put pixel");
		NSAStatistic.putEvent(context, String.valueOf(cursor.getInt(cursor.getColumnIndex(NSADatabase.BANNERS_BANNER_ID))),
				String.valueOf(cursor.getInt(cursor.getColumnIndex(NSADatabase.BANNERS_PLATFORM_ID))),"0");
	}

	/**
	 * Applies the frequency caps: BANNERS_FREQ_SHOW_FOR_BANNER caps all shows, and at most
	 * BANNERS_FREQ_TARGETING_COUNT shows are allowed per window of BANNERS_FREQ_TARGETING_PERIOD
	 * minutes. Each true result writes the new counters through update; a false result writes
	 * nothing.
	 */
	private synchronized boolean isValidTargeting(Cursor c) {
		 boolean rez = false;
		 int targetingPeriod = c.getInt(c.getColumnIndex(NSADatabase.BANNERS_FREQ_TARGETING_PERIOD));
		 int targetingCount = c.getInt(c.getColumnIndex(NSADatabase.BANNERS_FREQ_TARGETING_COUNT));
		 int targetingCountAll = c.getInt(c.getColumnIndex(NSADatabase.BANNERS_FREQ_SHOW_FOR_BANNER));

		 int realShowCount = c.getInt(c.getColumnIndex(NSADatabase.BANNERS_COUNT_TARGETING));
		 int realShowCountAll = c.getInt(c.getColumnIndex(NSADatabase.BANNERS_COUNT_ALL_TARGETING));

		 long startPeriod = c.getLong(c.getColumnIndex(NSADatabase.BANNERS_START_REAL_SHOW));
		 long current = System.currentTimeMillis();
		 // The period is in minutes, e.g. start 1,000,000 ms and period 5 give a window ending at
		 // 1,300,000 ms. The product is computed in long, so long periods do not overflow.
		 long timeMs = startPeriod + targetingPeriod * 60L*1000;

		 // Once the total reaches its cap the banner is refused; for example, a cap of 10 with 10
		 // recorded shows returns false without touching the window.
		 if(realShowCountAll < targetingCountAll) {
			 // A zero period or a zero per-window count turns off the window rule, so only the
			 // total counter grows.
			 if(targetingPeriod == 0 || targetingCount == 0) {
				 rez = true;
				 realShowCountAll++;
				 update(c, false, true, realShowCount, realShowCountAll);
			 }
			 else {
				 // Inside the window a show is allowed while the window count is below its limit.
				 // With a limit of 3 and 3 shows already counted, it returns false until the
				 // window ends.
				 if(current < timeMs) {
					 if(targetingCount > 0 && realShowCount < targetingCount) {
						 rez = true;
						 realShowCount++;
						 realShowCountAll++;
						 update(c, false, true, realShowCount, realShowCountAll);
					 }
				 }
				 else {
					 // After the window ends, a new one opens now with its count set to 1, so this
					 // show is allowed.
					 rez = true;
					 realShowCountAll ++;
					 update(c, true, true, 1, realShowCountAll);
				 }
			 }
		 }
		 return rez;
	}

	/**
	 * Writes the chosen fields to the banner row whose BANNERS_ID matches the cursor's row. start
	 * resets the window start to now, and count writes both the window and total counters.
	 */
	private void update(Cursor c, boolean start, boolean count, int cou, int all) {
		int id = c.getInt(c.getColumnIndex(NSADatabase.BANNERS_ID));
		ContentValues cv = new ContentValues();
		if (start) {
			cv.put(NSADatabase.BANNERS_START_REAL_SHOW, System.currentTimeMillis());
		}
		if (count) {
			cv.put(NSADatabase.BANNERS_COUNT_TARGETING, cou);
			cv.put(NSADatabase.BANNERS_COUNT_ALL_TARGETING, all);
		}
		this.context.getContentResolver().update(Uri.withAppendedPath(NsaProvider.CONTENT_URI, "banners"), cv,
                new StringBuilder(String.valueOf(NSADatabase.BANNERS_ID)).append(" = ").append(id).toString(), null);
	}

	/**
	 * Resolves the stat page of the screen being shown and checks it against the banner's
	 * comma-separated BANNERS_USER_TARGETING list. A page below 1, any failure while resolving it,
	 * or a type other than 1 or 2 lets every banner through.
	 */
	private synchronized boolean isValidStatPages(Cursor cursor){
		boolean isValidStat = false;

		int statPage = -1;
		try {
			//получение статистикии для текущей страницы
			if (type == 1) {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                String key = null;
				// Search, Photos and News pages take their stat page from preferences. Rubric,
				// Issues and Themes look up the stat_page of the item with id idParent and leave
				// statPage at -1 when no row matches.
				switch (ClientState.getTypePageStat()) {
					case Search:
						key = "stat_page_search";
						break;
					case Photos:
						key = "stat_page_photo";
						break;
					case News:
						key = "stat_page_news";
						break;
					case Rubric:
						Cursor c = context.getContentResolver().query(TopicsProvider.CONTENT_URI, null,
                                "select stat_page from topics where _id = " + String.valueOf(idParent), null, null);
						if (c != null && c.moveToFirst()) {
							statPage = c.getInt(0);
						}
                        c.close();
						break;
					case Issues:
						Cursor curosr = context.getContentResolver().query(IssuesProvider.CONTENT_URI, null,
                                "select stat_page from issues where issue_id = " + String.valueOf(idParent), null, null);
						if (curosr != null && curosr.moveToFirst()) {
							statPage = curosr.getInt(0);
						}
                        curosr.close();
						break;
					case Themes:
						Cursor c2 = context.getContentResolver().query(ThemesProvider.CONTENT_URI, null,
                                "select stat_page from themes where theme_id = " + String.valueOf(idParent), null, null);
						if (c2 != null && c2.moveToFirst()) {
							statPage = c2.getInt(0);
						}
                        c2.close();
						break;
				}
				if (statPage == -1) {
					// Reads the preference stored as a string for the chosen key, defaulting to
					// "0". A value that does not parse as an integer throws, and the catch below
					// then sets 0.
					statPage = Integer.parseInt(pref.getString(key, "0"));
				}
			} else if (type == 2) {

				// For type 2, the stat page is the stat page column of the article whose id is
				// ClientState.indexStatPage, stored as text and parsed here.
				Cursor c = context.getContentResolver().query(
                        Uri.withAppendedPath(ArticlesProvider.CONTENT_URI, "raw"), null,
                        "select " + ArticlesTable.rowStatPage + " from " + ArticlesTable.tableName + " where " +
                                ArticlesTable.rowId + " = " + ClientState.indexStatPage, null, null);
				try {
					if (c != null && c.moveToFirst()) {
						statPage = Integer.parseInt(c.getString(0));
					}
				} finally {
					c.close();
				}
			}
		} catch (Exception e){
			// Any failure is treated as page 0, which passes the check below.
			statPage = 0;
		}

		//если все стат.страницы
		if (statPage < 1 ){
			isValidStat = true;
		} else {
			//посмотреть коисок статистикии и проверить
			ArrayList<Integer> tarketing = new ArrayList<Integer>();
			try {
				// A null or unparsable list, such as "3, 7" with a space, falls into the catch and
				// counts as 0, meaning all pages.
				String[] out = cursor.getString(cursor.getColumnIndex(NSADatabase.BANNERS_USER_TARGETING)).split(",");
				for(String str : out ) {
					tarketing.add(Integer.parseInt(str));
				}
			} catch (Exception e) {
				tarketing.add(0);
			}

			// A 0 in the list matches every page; otherwise the page must be listed. For example,
			// the list 3,7 passes page 7 and rejects page 5.
			if (tarketing.indexOf(0) != -1) {
				//все
				isValidStat = true;
			} else if (tarketing.indexOf(statPage) != -1) {
				isValidStat = true;
			}
		}

		return isValidStat;
	}

	/**
	 * Requires the current time to lie strictly inside both the campaign range and the banner's
	 * own range, each parsed by DateTimeHelper; a time equal to a bound is rejected.
	 */
	private synchronized boolean isDateValid(Cursor c)
        {
            Date compainBeginDate = DateTimeHelper.getDate(c
                    .getString(c
                            .getColumnIndex(NSADatabase.BANNERS_CAMPAGIN_BEGIN_DATE)));
            Date compainEndDate = DateTimeHelper.getDate(c.getString(c
                    .getColumnIndex(NSADatabase.BANNERS_CAMPAGIN_END_DATE)));

            Date current = new Date(System.currentTimeMillis());

            if ((current.after(compainBeginDate)) &&
                    (current.before(compainEndDate)))
            {
                Date beginDate = DateTimeHelper.getDate(c.getString(c
                        .getColumnIndex(NSADatabase.BANNERS_BANNER_BEGIN_DATE)));
                Date endDate = DateTimeHelper.getDate(c.getString(c
                        .getColumnIndex(NSADatabase.BANNERS_BANNER_END_DATE)));

                if ((current.after(beginDate)) && (current.before(endDate))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Downloads each image row of the cursor whose file is not yet in the storage directory
         * and saves it as PNG under the image id. It stops at the first failure and returns false;
         * rows whose files already exist, or an empty cursor, leave the result true. Rows are read
         * from the cursor's current position onward, and the cursor is closed at the end.
         */
        private boolean imageDownloader(Cursor cursor) {
            boolean result = true;
            while (result && cursor.moveToNext()){
                int id = cursor.getInt(cursor.getColumnIndex(NSADatabase.IMAGES_ID));
                String url = cursor.getString(cursor.getColumnIndex(NSADatabase.IMAGES_URL));

                Bitmap bmImg = null;
                File imageFile = new File(NSADatabase.getStorageDirectory(), String.valueOf(id));
                if(!imageFile.exists()) {
                    Log.d("VELNERIA", "DOWNLOADING " + String.valueOf(id) + ":" + url);
                    // result drops to false before the attempt and is set true only after the file
                    // is written, so a null URL counts as a failure.
                    result = false;
                    if (url != null) {

                        try {

                            // Uses the system-wide HTTP proxy when a port above 0 is configured;
                            // otherwise it connects directly.
                            String proxyHost = Proxy.getDefaultHost();
                            int proxyPort = Proxy.getDefaultPort();

                            URL imageUrl = new URL(url);

                            HttpURLConnection connection = null;
                            if (proxyPort > 0) {
                                //use the system proxy
                                InetSocketAddress proxyAddr = new InetSocketAddress(proxyHost, proxyPort);
                                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, proxyAddr);
                                connection = (HttpURLConnection) imageUrl.openConnection(proxy);
                            } else {
                                //no proxy configured
                                connection = (HttpURLConnection) imageUrl.openConnection();
                            }


                            try {
                                connection.setDoInput(true);
                                connection.connect();
                                InputStream is = connection.getInputStream();
                                try {
                                    bmImg = BitmapFactory.decodeStream(new FlushedInputStream(is));
                                } finally {
                                    is.close();
                                }
                            } finally {
                                connection.disconnect();
                            }

                            // The decoded bitmap is re-encoded as PNG, for which the quality value
                            // of 100 has no effect.
                            FileOutputStream out = new FileOutputStream(imageFile);
                            try {
                                bmImg.compress(Bitmap.CompressFormat.PNG, 100, out);
                            } finally {
                                out.close();
                            }
                            result = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed download or write removes any partial file, so a later call
                            // tries again. A stream that fails to decode leaves bmImg null, and
                            // the file is removed in finally as well.
                            imageFile.delete();
                            result = false;
                        } finally {
                            if (bmImg == null) {
                                imageFile.delete();
                            }
                        }
                    }
                }
                if (bmImg != null)
                {
                    // Recycles the bitmap after each image so its pixel memory is freed before the
                    // next download.
                    bmImg.recycle();
                }
                bmImg = null;
            }
            cursor.close();
            return result;
        }

    /**
     * Input stream whose skip keeps going until n bytes are skipped or the end is reached. A
     * bitmap decoder asking to skip is then not cut short when the wrapped stream's skip returns 0
     * before data arrives.
     */
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                // When the wrapped skip makes no progress, one byte is read instead: -1 ends the
                // loop with a short count, and any other value counts as one skipped byte.
                if (bytesSkipped == 0L) {
                    int b = read();
                    if (b < 0) {
                        break;
                    } else {
                        bytesSkipped = 1;
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
    private static final Object monitor = new Object();
    /**
     * Id set by setIpParent and read by the Rubric, Issues and Themes lookups in isValidStatPages;
     * 0 until set.
     */
    private int idParent;

}
