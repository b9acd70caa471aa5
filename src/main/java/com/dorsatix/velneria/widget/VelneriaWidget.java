/*
 * Drives a home-screen widget that shows one randomly picked news article from the local SQLite
 * store and refreshes it every 30 seconds. onUpdate schedules a repeating Updater task, which
 * rebuilds the views through updateViews for each widget id. When the main activity is not running
 * and auto-update is on, updateViews also starts one UpdaterHash task every 10 minutes; it asks
 * the server for current hashes and downloads the news list again when the news hash has changed.
 * Both tasks sit in static fields shared by every provider instance, and cancel stops them once
 * the last widget is removed.
 */
package com.dorsatix.velneria.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.RemoteViews;

import com.dorsatix.velneria.ClientState;
import com.dorsatix.velneria.Launcher;
import com.dorsatix.velneria.Main;
import com.dorsatix.velneria.R;
import com.dorsatix.velneria.core.Request;
import com.dorsatix.velneria.database.ArticlesTable;
import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.TopicsTable;
import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.helper.HtmlEntities;
import com.dorsatix.velneria.helper.ImageDownloaderHelper;
import com.dorsatix.velneria.helper.VersionTracker;

import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VelneriaWidget extends AppWidgetProvider {
    /**
     * Static, so a later onUpdate on a new provider instance can cancel the previous refresher
     * before it schedules a replacement.
     */
    private static TimerTask updateTask;

    /**
     * Null means no poller is scheduled, and updateViews checks that before it starts one.
     */
    private static TimerTask hashTask;

    /**
     * Assigned again by each UpdaterHash run whose hash request returns PROTOCOL_OK.
     */
    private VersionTracker mVersionTracker;

    @Override
    public void onReceive(Context ctxt, Intent intent) {
        super.onReceive(ctxt, intent);

        if (intent != null) {
            // Deletion is handled here as well as in onDeleted, which is harmless because cancel
            // returns early while any widget id remains, and a second call finds both tasks
            // already null.
            if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
                cancel(ctxt);
            }
        }
    }

    @Override
    public void onUpdate(Context ctxt, AppWidgetManager mgr, int[] appWidgetIds) {
        Timer timer = new Timer();
        super.onUpdate(ctxt, mgr, appWidgetIds);
        if (updateTask != null) {
            updateTask.cancel();
        }
        // A delay of 0 paints the widget at once, and the task then repeats every 30000 ms. The
        // previous task is cancelled first, so the newest appWidgetIds list replaces the old one
        // rather than adding a second refresher.
        timer.schedule(updateTask = new Updater(ctxt, mgr, appWidgetIds), 0, 30000);
    }

    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        cancel(context);
    }

    /**
     * Stops both repeating tasks and clears them once no widget remains. The null check on hashTask lets a later refresh
     * start a new hash poller.
     */
    private void cancel(Context context) {
        int[] remaining = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, VelneriaWidget.class));
        // A null or empty id array counts as no widget left.
        if (remaining != null && remaining.length > 0) {
            return;
        }

        if (hashTask != null) {
            hashTask.cancel();
            hashTask = null;
        }

        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
    }

    private RemoteViews updateViews(Context context) {
        // Settings are loaded from preferences only when the main activity is not running. The
        // hash poller starts only in that case, only if auto-update is on, and only if none is
        // scheduled yet.
        if (!Main.isRunning()) {
            ClientState.loadSettings(Launcher.getPreference(context));

            if (ClientState.isAutoUpdate() && hashTask == null) {
                Timer hashTimer = new Timer();
                hashTask = new UpdaterHash(context);
                hashTimer.schedule(hashTask, 0, 600000); /* 10min = 600000 */
            }
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        SQLiteDatabase db = null;

        // On any failure db stays null, and the widget then shows a placeholder title instead of
        // article data.
        try {
            db = DatabaseHelper.getInstance(context).getReadableDatabase();
        }
        catch (Throwable e) {
            // ignore the exception
        }

        /* prepare SQL query */
        String query = "SELECT " + ArticlesTable.tableName + ".";
        // Selects the article columns, the thumbnail URL as url1 via images1, the topic's big
        // image id, and the topic image URL as url2 via images2. Rows are limited to news items
        // and ordered newest first. The LEFT JOINs keep articles that have no thumbnail or topic.
        query+= ArticlesTable.rowId;
        query+= ", ";
        query+= ArticlesTable.rowRubricId;
        query+= ", ";
        query+= ArticlesTable.rowPicThumbnail;
        query+= ", ";
        query+= ArticlesTable.rowDate;
        query+= ", ";
        query+= ArticlesTable.rowSubtitle;
        query+= ", ";
        query+= ArticlesTable.rowTitle;
        query+= ", ";
        query+= ArticlesTable.rowIsFavouritesItem;
        query+= ", ";
        query+= ArticlesTable.rowIsIssueItem;
        query+= ", images1.";
        query+= ImagesTable.rowUrl;
        query+= " AS url1, ";
        query+= TopicsTable.rowImgBig;
        query+= ", images2.";
        query+= ImagesTable.rowUrl;
        query+= " AS url2 FROM ";
        query+= ArticlesTable.tableName;
        query+= " LEFT JOIN ";
        query+= ImagesTable.tableName;
        query+= " AS images1 ON ";
        query+= ArticlesTable.tableName+ ".";
        query+= ArticlesTable.rowPicThumbnail+ " = images1._id";
        query+= " LEFT JOIN ";
        query+= TopicsTable.tableName;
        query+= " ON ";
        query+= ArticlesTable.tableName+ ".";
        query+= ArticlesTable.rowRubricId+ " = ";
        query+= TopicsTable.tableName+ ".";
        query+= TopicsTable.rowId;
        query+= " LEFT JOIN ";
        query+= ImagesTable.tableName;
        query+= " AS images2 ON ";
        query+= TopicsTable.tableName+ ".";
        query+= TopicsTable.rowImgBig+ " = images2._id";
        query+= " WHERE ";
        query+= ArticlesTable.rowIsNewsItem;
        query+= " = 1";
        query+= " ORDER BY ";
        query+= ArticlesTable.rowDate;
        query+= " DESC";

        // Returns before the query runs, so no cursor is opened on this path.
        if (db == null) {
            // update widget view text
            remoteViews.setTextViewText(R.id.widget_title, "Загрузка…");
            return remoteViews;
        }

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.getCount() == 0) {
            // update widget view text
            remoteViews.setTextViewText(R.id.widget_title, "Загрузка…");
        }
        else if (cursor.getCount() != 0) {
            // create a random integer
            int index = cursor.getCount();
            // nextInt(count) yields 0 to count-1, so with 5 rows rand is 0 to 4, which is always a
            // valid cursor position. Because the pick is uniform, the ORDER BY does not change
            // which article is likely to appear.
            int rand = new Random().nextInt(index);

            // move to random position
            cursor.moveToPosition(rand);

            int item_id = cursor.getInt(cursor.getColumnIndex(ArticlesTable.rowId));
            String item_date = DateTimeHelper.getString(cursor.getString(cursor.getColumnIndex(ArticlesTable.rowDate)));
            String item_title = cursor.getString(cursor.getColumnIndex(ArticlesTable.rowTitle));
            String item_subtitle = cursor.getString(cursor.getColumnIndex(ArticlesTable.rowSubtitle));
            int item_image_id = cursor.getInt(cursor.getColumnIndex(ArticlesTable.rowPicThumbnail));
            String item_image_url = cursor.getString(cursor.getColumnIndex("url1"));

            // A thumbnail id of 0 switches to the topic's big image id and its URL from url2.
            if (item_image_id == 0) {
                item_image_id = cursor.getInt(cursor.getColumnIndex(TopicsTable.rowImgBig));
                item_image_url = cursor.getString(cursor.getColumnIndex("url2"));
            }

            // The cached file is named by image id, so id 42 maps to Velneria_cache/42. The
            // download is attempted only when that file is missing.
            File file = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/" + String.valueOf(item_image_id));
            if (!file.exists()) {
                // download image from the server
                ImageDownloaderHelper downloader = new ImageDownloaderHelper(item_image_id, item_image_url);
                downloader.downloadImage();
            }

            // Launcher receives the chosen article id as the string extra "id".
            Intent newIntent = new Intent(context, Launcher.class).putExtra("id", String.valueOf(item_id));
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so the tap target carries the id picked most recently.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // init widget view
            remoteViews.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
            remoteViews.setTextViewText(R.id.widget_date, item_date);
            // HTML entities in the title and subtitle are decoded before they are shown.
            remoteViews.setTextViewText(R.id.widget_title, HtmlEntities.decode(item_title));
            remoteViews.setTextViewText(R.id.widget_subtitle, HtmlEntities.decode(item_subtitle));

            // When both the thumbnail id and the topic image id are 0, the bundled placeholder
            // drawable is shown. Otherwise the view points at the cache file path built above.
            if (item_image_id != 0) {
                remoteViews.setImageViewUri(R.id.widget_icon, Uri.parse(file.toString()));
            }
            else {
                remoteViews.setImageViewResource(R.id.widget_icon, R.drawable.nothumbnail);
            }
        }

        // Reached only on the query path, because the null-db branch returns earlier without
        // opening a cursor.
        cursor.close();
        db.close();

        return remoteViews;
    }

    /**
     * Rebuilds the views once per widget id on each tick. Each widget therefore runs its own query
     * and random pick, and may show a different article.
     */
    class Updater extends TimerTask {
        Context context;
        AppWidgetManager manager;
        int[] appWidgetIds;

        public Updater(Context context, AppWidgetManager manager, int[] appWidgetIds) {
            this.context = context;
            this.manager = manager;
            this.appWidgetIds = appWidgetIds;
        }

        @Override
        public void run() {
            for (int i = 0; i < appWidgetIds.length; i++) {
                manager.updateAppWidget(appWidgetIds[i], updateViews(context));
            }
        }
    }

    /**
     * Fetches the current hashes and requests the news list for the configured number of days only
     * when the news hash differs. The server's news hash is stored as the local one only after
     * that second request succeeds. A failed download therefore leaves the hashes different, and
     * the next run retries.
     */
    class UpdaterHash extends TimerTask {
        Context context;

        public UpdaterHash(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            Request updateRequest = new Request(context, "GetCurrentHashes");

            if (updateRequest.downloader() == Request.PROTOCOL_OK) {
                mVersionTracker = new VersionTracker(context);
                mVersionTracker.openRead();

                if (mVersionTracker.newsHashDiffer() == true) {
                    updateRequest = new Request(context, "GetNewsAllList", (ClientState.getDaysToUpdate(context)));

                    if (updateRequest.downloader() == Request.PROTOCOL_OK) {
                        // The write is opened, the new local news hash is set, and commit then
                        // records it.
                        mVersionTracker.openWrite();
                        mVersionTracker.setLocalNewsHash(mVersionTracker.getServerNewsHash(ClientState.getDaysToUpdate(context)));
                        mVersionTracker.commit();
                    }
                }
            }
        }
    }
}
