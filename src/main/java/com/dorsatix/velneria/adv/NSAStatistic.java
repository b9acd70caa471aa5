/*
 * Collects ad events in a local events table and uploads them as a property-list XML report.
 * putEvent records one event through the content provider, merging repeats of the same banner,
 * event and platform ids into one row's count. uploadStat runs start on a new thread. start builds
 * the report with generateReport, which also fills ids with the ids of the rows it included, posts
 * it to the URL stored in the default preferences, and on HTTP 200 deletes those rows. start and
 * putEvent both lock the static monitor, so within this class recording and uploading never run at
 * the same time.
 */
package com.dorsatix.velneria.adv;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Proxy;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorsatix.velneria.core.Request;
import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.helper.MD5Utils;
import com.dorsatix.velneria.parser.GetAdvUrls;
import com.dorsatix.velneria.providers.NsaProvider;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NSAStatistic{

    private Context context;
    /**
     * Assigned at the top of start and read only there.
     */
    SharedPreferences settings;
    /**
     * A single static lock shared by every instance, so concurrent calls to start and putEvent
     * from any thread run one at a time.
     */
    private static Object monitor = new Object();
    /**
     * Row ids put in the most recent report, indexed by cursor position; start reads it after a
     * 200 reply to know which rows to delete.
     */
    private String[] ids;
    
    public NSAStatistic(Context context){
        this.context = context;
    }

    /**
     * Returns at once. Each call makes a fresh instance, so one upload's ids never mixes with
     * another's; concurrent uploads queue on monitor.
     */
    public static void uploadStat(final Context ctx){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                new NSAStatistic(ctx).start();
            }
        });
        t.start();
    }
    
    public void start(){
        Log.d("send report","true");
        synchronized (monitor) {
            settings = PreferenceManager.getDefaultSharedPreferences(context);
            
            // When the statistics URL preference is absent or empty, nothing is sent and only the
            // log lines run.
            if(!settings.getString(GetAdvUrls.PARAM_ADV_STATISTICS, "").equals("")){
            
                String hostName = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                HttpClient mHttpClient = new DefaultHttpClient();
                // The system default proxy is used only when one is configured, that is when its
                // port is positive.
                if (port > 0) {
                    HttpHost proxy = new HttpHost(hostName, port);
                    mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
                HttpPost mHttpPost = new HttpPost(settings.getString(GetAdvUrls.PARAM_ADV_STATISTICS, ""));
                
                try {
                    
                    // A null report means the events table was empty, so no request is made.
                    String plist = generateReport();
                    if (plist != null) {
                        Log.d("ASDASDASDASDASDASD", plist);
                        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                        // The whole XML report travels as a single form field named p.
                        params.add(new BasicNameValuePair("p", plist));
                        mHttpPost.setEntity(new UrlEncodedFormEntity(params));         
                        HttpResponse response = mHttpClient.execute(mHttpPost);
                        // Rows are deleted only after a 200 reply, so any other status or a
                        // network error keeps them for the next upload. Because putEvent waits on
                        // monitor until this block ends, no row can be added between building the
                        // report and deleting its rows.
                        if(response.getStatusLine().getStatusCode() == 200){
                            NSADatabase nsa_db = new NSADatabase(context);
                            SQLiteDatabase mDb = nsa_db.getWritableDatabase();
                            for (int i = 0; i < ids.length; i++) {
                                if (ids[i] != null)
                                    mDb.delete(NSADatabase.TABLE_EVENTS, NSADatabase.EVENTS_ID + " = " + ids[i], null);
                            }
                            mDb.close();
                        }
                    }

                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();

                } finally {
                    // Runs on success and on every caught failure, releasing the client's
                    // connections.
                    mHttpClient.getConnectionManager().shutdown();
                }
            }
    
            
            
            Log.d("send report","close");
        }
    }
    
    /**
     * Looks up a row with the same banner, event and platform ids. If its stored date is within an
     * hour of now, that row's count rises by one; otherwise a new row is inserted with count 1 and
     * the current time. So a burst of repeats shares one row, and a repeat more than an hour after
     * that row's date starts a new row.
     */
    public static void putEvent(Context context, String bannerId, String platformId, String eventId) {
        synchronized (monitor) {
            Log.d("put report","bannerIf-"+bannerId+", platformId:"+platformId+", eventId:"+eventId);
            boolean success = false;
            StringBuilder query = new StringBuilder();
            query.append("select * from events where ");
            query.append(NSADatabase.EVENTS_BANNER_ID);
            query.append(" = ");
            // Each id is quoted as an SQL string literal; a null id becomes the text null through
            // String.valueOf.
            query.append(DatabaseUtils.sqlEscapeString(String.valueOf(bannerId)));
            query.append(" AND ");
            query.append(NSADatabase.EVENTS_EVENT_ID);
            query.append(" = ");
            query.append(DatabaseUtils.sqlEscapeString(String.valueOf(eventId)));
            query.append(" AND ");
            query.append(NSADatabase.EVENTS_PLATFORM_ID);
            query.append(" = ");
            query.append(DatabaseUtils.sqlEscapeString(String.valueOf(platformId)));
            query.append(" limit 1");
            
            Cursor c = context.getContentResolver().query(NsaProvider.CONTENT_URI, null, query.toString(), null, null);
    
            // success only means a matching row exists; its age is checked below.
            if(c != null && c.moveToFirst()) {
                success = true;
            }
            
            if (success) {
                Log.d("putEvent","need update");
            }else{
                Log.d("putEvent","no need update");
            }
    
            try {
                if (success) {
                    int local_id = c.getInt(c.getColumnIndex(NSADatabase.EVENTS_ID));
                    int count = c.getInt(c.getColumnIndex(NSADatabase.EVENTS_COUNT));
                    String date = c.getString(c.getColumnIndex(NSADatabase.EVENTS_DATE));
                    Date d = DateTimeHelper.getDate(date);
                    // Subtracting the zone offset reverses the shift added before a date is stored
                    // below. At UTC+3 the offset is -180 minutes, so minsToGmt is -10,800,000 ms:
                    // the insert takes three hours off, and this adds them back.
                    long minsToGmt = d.getTimezoneOffset() * 60 * 1000;
                    Long dTime_gm = d.getTime() - minsToGmt;
                    // A row dated 30 minutes ago gives a difference of 1,800,000 ms, under
                    // 3,600,000, so a count of 4 becomes 5 and nothing is inserted. Math.abs means
                    // a date up to an hour in the future also matches.
                    if (Math.abs(dTime_gm - System.currentTimeMillis()) < 3600 * 1000) {
                        ContentValues cv = new ContentValues();
                        cv.put(NSADatabase.EVENTS_COUNT, ++count);
                        context.getContentResolver().update(NsaProvider.CONTENT_URI, cv, NSADatabase.EVENTS_ID + " = " + local_id, null);
                        // The finally block still runs on this return, so the cursor is closed.
                        return;
                    }
                }
                // Reached when no row matched or the matching row's date is an hour or more from
                // now.
                Date d = new Date();
                long minsToGmt = d.getTimezoneOffset() * 60 * 1000;
                // Shifts the current time by the zone offset before formatting; the lookup above
                // undoes the same shift when it reads this date back.
                d.setTime(d.getTime() + minsToGmt);
                ContentValues cv = new ContentValues();
                cv.put(NSADatabase.EVENTS_DATE, DateTimeHelper.getISOString(d));
                cv.put(NSADatabase.EVENTS_BANNER_ID, bannerId);
                cv.put(NSADatabase.EVENTS_EVENT_ID, eventId);
                cv.put(NSADatabase.EVENTS_PLATFORM_ID, platformId);
                cv.put(NSADatabase.EVENTS_COUNT, 1);
                context.getContentResolver().insert(NsaProvider.CONTENT_URI, cv);
                
            } finally {
                c.close();
            }
            
            Log.d("putEvent","close");
        }
    }
        
    /**
     * Reads every row of the events table, stores each row's id in ids at the row's cursor
     * position and returns the report XML. When the table is empty it returns null and leaves ids
     * untouched, so start skips both the upload and the deletion.
     */
    private String generateReport() {

        StringBuilder query = new StringBuilder();
        query.append("select ");
        query.append(NSADatabase.EVENTS_ID);
        query.append(",");
        query.append(NSADatabase.EVENTS_BANNER_ID);
        query.append(",");
        query.append(NSADatabase.EVENTS_DATE);
        query.append(",");
        query.append(NSADatabase.EVENTS_EVENT_ID);
        query.append(",");
        query.append(NSADatabase.EVENTS_PLATFORM_ID);
        query.append(",");
        query.append(NSADatabase.EVENTS_COUNT);
        query.append(" from ");
        query.append(NSADatabase.TABLE_EVENTS);
        
        Cursor cursor = context.getContentResolver().query(NsaProvider.CONTENT_URI, null, query.toString(), null, null);
        String report = null;
        if (cursor.getCount() == 0) {
            cursor.close();
        }else{
            // Sized to the row count, so each cursor position below has its own slot.
            ids = new String[cursor.getCount()];
            int index_id = cursor.getColumnIndex(NSADatabase.EVENTS_ID);
            int index_event_id = cursor.getColumnIndex(NSADatabase.EVENTS_EVENT_ID);
            int index_banner_id = cursor.getColumnIndex(NSADatabase.EVENTS_BANNER_ID);
            int index_date = cursor.getColumnIndex(NSADatabase.EVENTS_DATE);
            int index_platform_id = cursor.getColumnIndex(NSADatabase.EVENTS_PLATFORM_ID);

            // Device-level entries come first, then one dict per row inside EventArray.
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            sb.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">");
            sb.append("<plist version=\"1.0\">");
            sb.append("<dict>");
            sb.append("<key>DeviceID</key>");
            sb.append("<string>");
            sb.append(Request.getDeviceId(context));
            sb.append("</string>");
            sb.append("<key>DeviceLanguge</key>");
            sb.append("<string>");
            sb.append(Locale.getDefault().getISO3Language());
            sb.append("</string>");
            sb.append("<key>DeviceType</key>");
            sb.append("<string>");
            sb.append(Build.MODEL);
            sb.append("</string>");
            sb.append("<key>DeviceOS</key>");
            sb.append("<string>Android</string>");
            sb.append("<key>EventArray</key>");
            sb.append("<array>");

            if (cursor.moveToFirst()) {
                do {
                    // getPosition counts from 0 after moveToFirst, matching the indexes of ids.
                    ids[cursor.getPosition()] = cursor.getString(index_id);
                    sb.append("<dict>");
                    sb.append("<key>EventBeginDate</key>");
                    sb.append("<date>");
                    sb.append(DateTimeHelper.getPlistDateFromISO(cursor.getString(index_date)));
                    sb.append("</date>");
                    sb.append("<key>BannerID</key>");
                    sb.append("<string>");
                    sb.append(cursor.getString(index_banner_id));
                    sb.append("</string>");
                    sb.append("<key>Count</key>");
                    sb.append("<integer>");
                    sb.append(cursor.getInt(cursor.getColumnIndex(NSADatabase.EVENTS_COUNT)));
                    sb.append("</integer>");
                    sb.append("<key>EventID</key>");
                    sb.append("<string>");
                    sb.append(cursor.getString(index_event_id));
                    sb.append("</string>");
                    sb.append("<key>AdvPlatformID</key>");
                    sb.append("<string>");
                    sb.append(cursor.getString(index_platform_id));
                    sb.append("</string>");
                    sb.append("<key>Hash</key>");
                    sb.append("<string>");
                    // The hash uses the same plist-formatted date that was written into
                    // EventBeginDate, so both describe one value.
                    String bannerId = cursor.getString(index_banner_id);
                    String date = DateTimeHelper.getPlistDateFromISO(cursor.getString(index_date));
                    sb.append(getHash(bannerId, date));
                    sb.append("</string>");
                    sb.append("</dict>");
                }while (cursor.moveToNext());
            }
            sb.append("</array>");
            sb.append("</dict>");
            sb.append("</plist>");
            cursor.close();
            report = sb.toString();
        }
        return report;

    }

    /**
     * Joins banner id, a fixed salt string and date, in that order, and returns MD5Utils.MD5 of
     * the result. If hashing throws it returns "", so the event still gets a Hash entry, just
     * empty.
     */
    private String getHash(String bannerId, String date) {

        StringBuffer stb = new StringBuffer();
        stb.append(bannerId);
        stb.append("<HASH_SALT>");
        stb.append(date);
        try {
            return MD5Utils.MD5(stb.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
}
