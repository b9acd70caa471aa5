/*
 * Reads a CurrentHashes plist dictionary from the server, which holds one hash string per content
 * area (news for 1, 3 and 7 days, event gallery, issues, rubrics, themes) and lists of per-item
 * current IDs for rubrics, issues, photo galleries and themes. The constructor copies all of these
 * into fields, commits the area hashes to a VersionTracker, writes the issue, rubric and theme IDs
 * into their local tables, then fills a SimpleRubric from the rubrics hash. The other public parse
 * methods are not run by the constructor; callers invoke them on the built object, and each
 * compares a server hash or ID with a stored one to decide whether to start a download Request.
 */
package com.dorsatix.velneria.parser;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorsatix.velneria.ClientState;
import com.dorsatix.velneria.core.Request;
import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.IssuesTable;
import com.dorsatix.velneria.database.PhotosTable;
import com.dorsatix.velneria.database.ThemesTable;
import com.dorsatix.velneria.database.TopicsTable;
import com.dorsatix.velneria.helper.SimpleRubric;
import com.dorsatix.velneria.helper.VersionTracker;
import com.dorsatix.velneria.plist.PListArray;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListInteger;
import com.dorsatix.velneria.plist.PListString;

/**
 * Класс для парсинга блока &lt;CurrentHashes&gt;
 */
public class GetCurrentHashes {

    /**
     * Not read from the plist; parseAllNews uses it only as the preference key that holds the
     * chosen news period "1", "3" or "7".
     */
    private String PARAM_ALL_NEWS = "AllNews";
    private String PARAM_RUBRICS = "Rubrics";
    /**
     * Keys inside each entry of the Rubrics array; the Issues, PhotoGalleries and Themes arrays
     * follow the same per-entry pattern, and several of them share the literal "CurrentID".
     */
    private String PARAM_RUBRICS_RUBRIC_ID = "RubricID";
    private String PARAM_RUBRICS_CURRENT_ID = "CurrentID";
    private String PARAM_ISSUES = "Issues";
    private String PARAM_ISSUES_PUBLISHING_ID = "PublishingID";
    private String PARAM_ISSUES_CURRENT_ISSUES_ID_STR = "CurrentIssuesIDStr";
    private String PARAM_ISSUES_ISSUE_ID = "IssueID";
    private String PARAM_EVENT_GALLERY = "EventGallery";
    private String PARAM_PHOTO_GALLERIES = "PhotoGalleries";
    private String PARAM_PHOTO_GALLERIES_GAL_ID = "GalID";
    private String PARAM_PHOTO_GALLERIES_CURRENT_ID = "CurrentID";

    /**
     * These news keys, like AllIssues, AllRubrics and EventGallery, name both the plist field read
     * by the constructor and the SharedPreferences entry where a parse method keeps the last hash
     * whose download returned PROTOCOL_OK.
     */
    private String PARAM_NEWS_ONE_DAY = "NewsOneDay";
    private String PARAM_NEWS_THREE_DAY = "NewsThreeDay";
    private String PARAM_NEWS_SEVEN_DAY = "NewsSevenDay";

    private String PARAM_ALL_ISSUES = "AllIssues";
    private String PARAM_ALL_RUBRICS = "AllRubrics";
    private String PARAM_ALL_ACTIVE_THEMES = "ActiveThemes";

    // themes
    private String PARAM_THEMES = "Themes";
    private String PARAM_THEMES_ID = "ThemeID";
    private String PARAM_THEMES_CURRENT_ID = "CurrentID";
    /**
     * Parallel arrays: index i of themesThemeID and themesCurrentID come from the same Themes
     * entry, and both are sized from that array, so their lengths always match.
     */
    private int[] themesThemeID;
    private String[] themesCurrentID;

    /**
     * Kept for the database, preference and Request calls that the parse methods make after
     * construction.
     */
    Context context;

    //One Day News
    private String newsOneDay;
    //Three Days News
    private String newsThreeDay;
    //SevenDay News
    private String newsSevenDay;

    //EventGallery
    private String eventGallery;

    //AllIssues
    private String allIssues;

    // All Rubrics
    private String allRubrics;

    // All Themes
    private String allThemes;

    //Rubrics
    private int[] rubricsRubricID;
    /**
     * Parallel with rubricsRubricID; parseRubrics writes element i into the topic row whose ID is
     * rubricsRubricID[i].
     */
    private String[] rubricsCurrentID;

    //Issues
    private int[] issuesPublishingID;
    /**
     * The three Issues arrays are filled from one entry per index; parseIssues uses
     * issuesPublishingID[i] to pick the row and writes the other two values into it.
     */
    private int[] issuesIssueID;
    private String[] issuesCurrentIssuesIDStr;

    //PhotoGalleries
    private int[] photoGalleriesGalID;
    /**
     * Parallel with photoGalleriesGalID and read only by parsePhotos.
     */
    private String[] photoGalleriesCurrentID;


    /**
     * Every value is read through a fixed cast, so an entry of the wrong plist type throws
     * ClassCastException and stops construction before any hash is committed or any table is
     * updated.
     */
    public GetCurrentHashes(Object CurrentHashesElement, Context context) {
        this.context = context;

        newsOneDay = ((PListString) ((PListDictionary) CurrentHashesElement).get(PARAM_NEWS_ONE_DAY)).Value;
        newsThreeDay = ((PListString) ((PListDictionary) CurrentHashesElement).get(PARAM_NEWS_THREE_DAY)).Value;
        newsSevenDay = ((PListString) ((PListDictionary) CurrentHashesElement).get(PARAM_NEWS_SEVEN_DAY)).Value;

        eventGallery = ((PListString) ((PListDictionary) CurrentHashesElement).get(PARAM_EVENT_GALLERY)).Value;

        allIssues = ((PListString) ((PListDictionary) CurrentHashesElement).get(PARAM_ALL_ISSUES)).Value;

        allRubrics = ((PListString) ((PListDictionary) CurrentHashesElement).get(PARAM_ALL_RUBRICS)).Value;

        allThemes = ((PListString) ((PListDictionary) CurrentHashesElement).get(PARAM_ALL_ACTIVE_THEMES)).Value;


        // Both arrays take the Rubrics array size, so an empty array gives zero-length arrays and
        // parseRubrics then updates nothing.
        rubricsRubricID = new int[((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_RUBRICS)).size()];
        rubricsCurrentID = new String[((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_RUBRICS)).size()];
        for (int i = 0; i < rubricsRubricID.length; i++) {
            //get RubricID List
            rubricsRubricID[i] = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_RUBRICS)).get(i)).get(PARAM_RUBRICS_RUBRIC_ID)).Value;
            //get CurrentID List
            rubricsCurrentID[i] = ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_RUBRICS)).get(i)).get(PARAM_RUBRICS_CURRENT_ID)).Value;
        }


        issuesPublishingID = new int[((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_ISSUES)).size()];
        issuesIssueID = new int[((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_ISSUES)).size()];
        issuesCurrentIssuesIDStr = new String[((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_ISSUES)).size()];
        for (int i = 0; i < issuesPublishingID.length; i++) {
            //get PublishingID List
            issuesPublishingID[i] = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_ISSUES)).get(i)).get(PARAM_ISSUES_PUBLISHING_ID)).Value;
            //get IssueID List
            issuesIssueID[i] = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_ISSUES)).get(i)).get(PARAM_ISSUES_ISSUE_ID)).Value;
            //get CurrentIssuesIDStr List
            issuesCurrentIssuesIDStr[i] = ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_ISSUES)).get(i)).get(PARAM_ISSUES_CURRENT_ISSUES_ID_STR)).Value;
        }

        //get PhotoGalleries
        photoGalleriesGalID = new int[((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_PHOTO_GALLERIES)).size()];
        photoGalleriesCurrentID = new String[((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_PHOTO_GALLERIES)).size()];
        for (int i = 0; i < photoGalleriesGalID.length; i++) {
            //GalID
            photoGalleriesGalID[i] = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_PHOTO_GALLERIES)).get(i)).get(PARAM_PHOTO_GALLERIES_GAL_ID)).Value;
            //CurrentID
            photoGalleriesCurrentID[i] = ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_PHOTO_GALLERIES)).get(i)).get(PARAM_PHOTO_GALLERIES_CURRENT_ID)).Value;
        }

        //Themes
        themesThemeID = new int[((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_THEMES)).size()];
        themesCurrentID = new String[((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_THEMES)).size()];
        for (int i = 0; i < themesThemeID.length; i++) {
            //ThemeID
            themesThemeID[i] = ((PListInteger) ((PListDictionary) ((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_THEMES)).get(i)).get(PARAM_THEMES_ID)).Value;
            //CurrentID
            themesCurrentID[i] = ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) CurrentHashesElement).get(PARAM_THEMES)).get(i)).get(PARAM_THEMES_CURRENT_ID)).Value;
        }

        // All area hashes are written between openWrite and commit; each news hash is tagged with
        // its period "1", "3" or "7".
        VersionTracker vTracker = new VersionTracker(context);
        vTracker.openWrite();
        vTracker.setServerIssuesHash(allIssues);

        Log.e("newsOneDay", newsOneDay);
        Log.e("newsThreeDay", newsThreeDay);
        Log.e("newsSevenDay", newsSevenDay);
        vTracker.setServerNewsHash(newsOneDay, "1");
        vTracker.setServerNewsHash(newsThreeDay, "3");
        vTracker.setServerNewsHash(newsSevenDay, "7");

        vTracker.setServerRubricsHash(allRubrics);
        vTracker.setServerGalleryHash(eventGallery);
        vTracker.setServerThemesHash(allThemes);
        // The tracker is committed before the table updates below, so the stored server hashes
        // already hold the new values even if one of those updates throws.
        vTracker.commit();

        // Local rows are updated in this order: issues, rubrics, themes; each method opens its own
        // writable handle and closes it when done.
        parseIssues();
        parseRubrics();
        parseThemes();

        // enumerate all rubrics
        SimpleRubric r = new SimpleRubric(context, allRubrics);
        r.fill();
    }

    /**
     * Picks the news hash for the update period from ClientState: "3" gives newsThreeDay and "7"
     * gives newsSevenDay, while "1", any other number such as "5", and a non-numeric value such as
     * "abc" all fall back to newsOneDay.
     */
    private String getCurrentNewsDay(Context ctx) {
        String daysToUpdate = ClientState.getDaysToUpdate(ctx);
        String rstr;
        int aDay;
        try {
            aDay = Integer.parseInt(daysToUpdate);
        } catch (NumberFormatException e) {
            aDay = 1;
        }

        switch (aDay) {
            case 1:
                rstr = newsOneDay;
                break;
            case 3:
                rstr = newsThreeDay;
                break;
            case 7:
                rstr = newsSevenDay;
                break;
            default:
                rstr = newsOneDay;
        }

        return rstr;
    }

    /**
     * Downloads the current issue list only when the server AllIssues hash differs from the stored
     * one; with nothing stored the default "0" is compared, so any other server hash starts a
     * download. The hash is saved only on PROTOCOL_OK, so a failed download keeps the old value
     * and is retried on the next call.
     */
    public void parseAllIssues() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (!allIssues.equals(settings.getString(PARAM_ALL_ISSUES, "0"))) {
            Request getCurrentIssues = new Request(context, "GetCurrentIssues");
            if (getCurrentIssues.downloader() == Request.PROTOCOL_OK) {
                SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                settings_editor.putString(PARAM_ALL_ISSUES, allIssues);
                settings_editor.commit();
            }
        }
    }

    /**
     * Rows are only updated, never inserted, so a publishing ID with no matching local Issues row
     * changes nothing.
     */
    public void parseIssues() {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        ContentValues issueValues = new ContentValues();
        // One ContentValues is reused for every entry and cleared at the end of each pass so no
        // column carries over.
        for (int i = 0; i < issuesIssueID.length; i++) {

            issueValues.put(IssuesTable.rowServerIssueId, issuesCurrentIssuesIDStr[i]);
            issueValues.put(IssuesTable.rowIssueId, issuesIssueID[i]);

            try {
                // Each entry runs in its own transaction, so earlier updates stay in place if a
                // later one throws; the finally block ends the transaction, which rolls it back
                // when setTransactionSuccessful was not reached.
                db.beginTransaction();

                // Database calls in this code are wrapped in a lock on DatabaseHelper.class, so
                // they run one at a time with the other blocks that take the same lock.
                synchronized (DatabaseHelper.class) {
                    db.update(
                            IssuesTable.tableName,
                            issueValues,
                            IssuesTable.rowId + " = " + String.valueOf(issuesPublishingID[i]),
                            null);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            issueValues.clear();
        }
        db.close();
    }

    /**
     * Same pattern as parseIssues for topics: the TopicsTable row whose rowId equals RubricID
     * receives that entry's CurrentID as its server ID.
     */
    public void parseRubrics() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues topicValues = new ContentValues();
        for (int i = 0; i < rubricsRubricID.length; i++) {
            topicValues.put(TopicsTable.rowServerId, rubricsCurrentID[i]);

            try {
                db.beginTransaction();
                synchronized (DatabaseHelper.class) {
                    db.update(
                            TopicsTable.tableName,
                            topicValues,
                            TopicsTable.rowId + " = " + String.valueOf(rubricsRubricID[i]),
                            null);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            topicValues.clear();
        }
        db.close();
    }

    /**
     * Same pattern again, but themes are matched on rowThemesId rather than rowId.
     */
    public void parseThemes() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues themesValues = new ContentValues();
        for (int i = 0; i < themesThemeID.length; i++) {
            themesValues.put(ThemesTable.rowServerId, themesCurrentID[i]);
            try {
                db.beginTransaction();
                synchronized (DatabaseHelper.class) {
                    db.update(
                            ThemesTable.tableName,
                            themesValues,
                            ThemesTable.rowThemesId + " = " + String.valueOf(themesThemeID[i]),
                            null);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            themesValues.clear();
        }

        db.close();
    }

    /**
     * Reads each gallery's stored current ID from the first matching Photos row and requests
     * GetPhotoGallery for that gallery when it differs from the server's CurrentID. Example:
     * stored "12", server "15" starts a download; stored "0", server "15" does not, and a gallery
     * with no local row is skipped too. The downloader result is not checked and nothing is stored
     * here.
     */
    public void parsePhotos() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        for (int i = 0; i < photoGalleriesGalID.length; i++) {
            Cursor cursor;
            synchronized (DatabaseHelper.class) {
                cursor = db.query(
                        PhotosTable.tableName,
                        new String[]{PhotosTable.rowId, PhotosTable.rowCurrentId},
                        PhotosTable.rowGalleryId + " = " + String.valueOf(photoGalleriesGalID[i]), null, null, null, null);
            }
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                String dbCurId = cursor.getString(cursor.getColumnIndex(PhotosTable.rowCurrentId));
                // The cursor is closed before any download starts, and the else branch closes it
                // for an empty result, so both paths release it.
                cursor.close();
                if (!dbCurId.equals(photoGalleriesCurrentID[i])) {
                    if (!dbCurId.equals("0")) {
                        Request photoGallery = new Request(context, "GetPhotoGallery", String.valueOf(photoGalleriesGalID[i]));
                        photoGallery.downloader();
                    }
                }
            } else {
                cursor.close();
            }
        }
        db.close();
    }

    /**
     * Same hash check as parseAllIssues, using the AllRubrics hash and the GetRubrics request.
     */
    public void parseAllRubrics() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (!allRubrics.equals(settings.getString(PARAM_ALL_RUBRICS, "0"))) {
            Request getRubrics = new Request(context, "GetRubrics");
            if (getRubrics.downloader() == Request.PROTOCOL_OK) {
                SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                settings_editor.putString(PARAM_ALL_RUBRICS, allRubrics);
                settings_editor.commit();
            }
        }
    }

    /**
     * The period comes from the AllNews preference, default "1"; only "1", "3" and "7" match a
     * branch, any other value does nothing. Each period keeps its own stored hash, so switching
     * from 1 to 3 days compares newsThreeDay with what was last saved for three days, and the
     * period string is passed as the GetNewsAllList argument.
     */
    public void parseAllNews() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        String refreshDays = settings.getString(PARAM_ALL_NEWS, "1");
        if (refreshDays.equals("1")) {
            if (!newsOneDay.equals(settings.getString(PARAM_NEWS_ONE_DAY, "0"))) {
                Request getNewsAllList = new Request(context, "GetNewsAllList", String.valueOf(refreshDays));
                if (getNewsAllList.downloader() == Request.PROTOCOL_OK) {
                    SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    settings_editor.putString(PARAM_NEWS_ONE_DAY, newsOneDay);
                    settings_editor.commit();
                }
            }
        }
        if (refreshDays.equals("3")) {
            if (!newsThreeDay.equals(settings.getString(PARAM_NEWS_THREE_DAY, "0"))) {
                Request getNewsAllList = new Request(context, "GetNewsAllList", String.valueOf(refreshDays));
                if (getNewsAllList.downloader() == Request.PROTOCOL_OK) {
                    SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    settings_editor.putString(PARAM_NEWS_THREE_DAY, newsThreeDay);
                    settings_editor.commit();
                }
            }
        }
        if (refreshDays.equals("7")) {
            if (!newsSevenDay.equals(settings.getString(PARAM_NEWS_SEVEN_DAY, "0"))) {
                Request getNewsAllList = new Request(context, "GetNewsAllList", String.valueOf(refreshDays));
                if (getNewsAllList.downloader() == Request.PROTOCOL_OK) {
                    SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    settings_editor.putString(PARAM_NEWS_SEVEN_DAY, newsSevenDay);
                    settings_editor.commit();
                }
            }
        }
    }

    /**
     * Same hash check as parseAllIssues, using the EventGallery hash and the GetEventGallery
     * request.
     */
    public void parseEventGallery() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (!eventGallery.equals(settings.getString(PARAM_EVENT_GALLERY, "0"))) {
            Request getEventGallery = new Request(context, "GetEventGallery");
            if (getEventGallery.downloader() == Request.PROTOCOL_OK) {
                SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                settings_editor.putString(PARAM_EVENT_GALLERY, eventGallery);
                settings_editor.commit();
            }
        }
    }
}
