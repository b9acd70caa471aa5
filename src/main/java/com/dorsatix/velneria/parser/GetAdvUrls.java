/*
 * Syncs advertising data described by a plist dictionary, and the constructor does all of the
 * work. It copies a few settings into the default shared preferences. Then, for each of four
 * sources (ads, pixels, pixels for lists and ads for lists), it asks NSAUpdater for the current
 * hash and downloads the source only when that hash differs from the stored one, which yields one
 * id per source. Finally it deletes database rows that belong to none of those four ids and
 * removes image files in the storage directory that no longer have a row.
 */
package com.dorsatix.velneria.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.dorsatix.velneria.adv.NSADatabase;
import com.dorsatix.velneria.adv.NSAUpdater;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListInteger;
import com.dorsatix.velneria.plist.PListString;

import java.io.File;

public class GetAdvUrls {

    public static String PARAM_ADV_STATISTICS = "AdvStatistics";
    public static String PARAM_ADV_SOURCE = "AdvSource";
    public static String PARAM_ADV_HASH = "AdvHashURL";
    public static String PARAM_UPDATE_PERIOD = "UpdatePeriod";
    public static String PARAM_PIXEL_SOURCE = "PixselSourceURL";
    public static String PARAM_PIXEL_HASH = "PixselSourceHashURL";
    public static String PARAM_PIXEL_LIST_SOURCE = "PixselForListSourceURL";
    public static String PARAM_PIXEL_LIST_HASH = "PixselForListSourceHashURL";
    public static String PARAM_ADV_LIST_SOURCE = "AdvForListSourceURL";
    public static String PARAM_ADV_LIST_HASH = "AdvForListSourceHashURL";
    public static String PARAM_ADV_LIST_PLACE = "AdvInListPlace";

    public GetAdvUrls(Object node, Context context){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String[] ids = new String[4];
        if (((PListString)((PListDictionary) node).get(PARAM_ADV_STATISTICS)) != null) {
            editor.putString(PARAM_ADV_STATISTICS, ((PListString)((PListDictionary) node).get(PARAM_ADV_STATISTICS)).Value);
        }
        if (((PListInteger)((PListDictionary) node).get(PARAM_UPDATE_PERIOD)) != null) {
            editor.putInt(PARAM_UPDATE_PERIOD, ((PListInteger)((PListDictionary) node).get(PARAM_UPDATE_PERIOD)).Value);
        }
        if (((PListInteger)((PListDictionary) node).get(PARAM_ADV_LIST_PLACE)) != null) {
            // AdvInListPlace is stored as one less than received, so a value of 3 is saved as 2.
            editor.putInt(PARAM_ADV_LIST_PLACE, ((PListInteger)((PListDictionary) node).get(PARAM_ADV_LIST_PLACE)).Value - 1);
        }

        // savedHashs reads the same preferences that the editor writes. The editor commits only
        // after all four sources are handled, so every comparison below sees the values stored
        // before this run.
        SharedPreferences savedHashs = PreferenceManager.getDefaultSharedPreferences(context);

        String hash;

        // Saved values take the form "hash|id". The source is fetched only when the freshly read
        // hash is non-empty and differs from the saved hash part. "hash|id" is rewritten only when
        // that fetch returns a non-empty id.
        if (((PListString)((PListDictionary) node).get(PARAM_ADV_HASH)) != null){
            hash = new NSAUpdater(((PListString)((PListDictionary) node).get(PARAM_ADV_HASH)).Value, context, true).update();
            if (!hash.equals("") && !(savedHashs.getString(PARAM_ADV_HASH, "|0").split("\\|")[0].equals(hash))){
                if (((PListString)((PListDictionary) node).get(PARAM_ADV_SOURCE)) != null) {
                    NSAUpdater updater = new NSAUpdater(((PListString)((PListDictionary) node).get(PARAM_ADV_SOURCE)).Value, context, false);
                    ids[0] = updater.update();
                    if (!ids[0].equals("")){
                        editor.putString(PARAM_ADV_HASH, hash + "|" + ids[0]);
                    }
                }
            }
        }
        // Without a new id, the saved id part is used instead. The default "|0" splits into "" and
        // "0", so a source that was never stored gets id "0". For example, saved "ab|12" with
        // server hash "ab" skips the download and yields "12".
        if ((ids[0] == null) || (ids[0].equals(""))){
            ids[0] = savedHashs.getString(PARAM_ADV_HASH, "|0").split("\\|")[1];
        }

        if (((PListString)((PListDictionary) node).get(PARAM_PIXEL_HASH)) != null){
            hash = new NSAUpdater(((PListString)((PListDictionary) node).get(PARAM_PIXEL_HASH)).Value, context, true).update();
            if (!hash.equals("") && !(savedHashs.getString(PARAM_PIXEL_HASH, "|0").split("\\|")[0].equals(hash))){
                if (((PListString)((PListDictionary) node).get(PARAM_PIXEL_SOURCE)) != null) {
                    NSAUpdater updater = new NSAUpdater(((PListString)((PListDictionary) node).get(PARAM_PIXEL_SOURCE)).Value, context, false);
                    // The two pixel sources call setPixel on the updater before update, and the
                    // two ad sources do not.
                    updater.setPixel();
                    ids[1] = updater.update();
                    if (!ids[1].equals("")){
                        editor.putString(PARAM_PIXEL_HASH, hash + "|" + ids[1]);
                    }
                }
            }
        }
        if ((ids[1] == null) || (ids[1].equals(""))){
            ids[1] = savedHashs.getString(PARAM_PIXEL_HASH, "|0").split("\\|")[1];
        }

        if (((PListString)((PListDictionary) node).get(PARAM_PIXEL_LIST_HASH)) != null){
            hash = new NSAUpdater(((PListString)((PListDictionary) node).get(PARAM_PIXEL_LIST_HASH)).Value, context, true).update();
            if (!hash.equals("") && !(savedHashs.getString(PARAM_PIXEL_LIST_HASH, "|0").split("\\|")[0].equals(hash))){
                if (((PListString)((PListDictionary) node).get(PARAM_PIXEL_LIST_SOURCE)) != null) {
                    NSAUpdater updater = new NSAUpdater(((PListString)((PListDictionary) node).get(PARAM_PIXEL_LIST_SOURCE)).Value, context, false);
                    updater.setPixel();
                    ids[2] = updater.update();
                    if (!ids[2].equals("")){
                        editor.putString(PARAM_PIXEL_LIST_HASH, hash + "|" + ids[2]);
                    }
                }
            }
        }
        if ((ids[2] == null) || (ids[2].equals(""))){
            ids[2] = savedHashs.getString(PARAM_PIXEL_LIST_HASH, "|0").split("\\|")[1];
        }

        if (((PListString)((PListDictionary) node).get(PARAM_ADV_LIST_HASH)) != null){
            hash = new NSAUpdater(((PListString)((PListDictionary) node).get(PARAM_ADV_LIST_HASH)).Value, context, true).update();
            if (!hash.equals("") && !(savedHashs.getString(PARAM_ADV_LIST_HASH, "|0").split("\\|")[0].equals(hash))){
                if (((PListString)((PListDictionary) node).get(PARAM_ADV_LIST_SOURCE)) != null) {
                    NSAUpdater updater = new NSAUpdater(((PListString)((PListDictionary) node).get(PARAM_ADV_LIST_SOURCE)).Value, context, false);
                    ids[3] = updater.update();
                    if (!ids[3].equals("")){
                        editor.putString(PARAM_ADV_LIST_HASH, hash + "|" + ids[3]);
                    }
                }
            }
        }
        if ((ids[3] == null) || (ids[3].equals(""))){
            ids[3] = savedHashs.getString(PARAM_ADV_LIST_HASH, "|0").split("\\|")[1];
        }
        // Committing before the database pass makes the new hash and id pairs persist even if the
        // cleanup below fails.
        editor.commit();
        SQLiteDatabase database;
        // Both database passes hold the lock on NSADatabase.class, which serializes them with any
        // other code synchronized on that class.
        synchronized (NSADatabase.class) {
            database = new NSADatabase(context).getWritableDatabase();
            try{
                database.beginTransaction();
                // Each delete removes every row whose platform id matches none of the four current
                // ids. All four deletes share one transaction, so the tables are trimmed together
                // or not at all.
                database.delete(NSADatabase.TABLE_ANIMATIONS, getDeleteIds(ids, NSADatabase.ANIMATIONS_PLATFORM_ID), null);
                database.delete(NSADatabase.TABLE_BANNERS, getDeleteIds(ids, NSADatabase.BANNERS_PLATFORM_ID), null);
                database.delete(NSADatabase.TABLE_IMAGES, getDeleteIds(ids, NSADatabase.IMAGES_PLATFORM_ID), null);
                database.delete(NSADatabase.TABLE_ITEMS, getDeleteIds(ids, NSADatabase.ITEMS_PLATFORM_ID), null);
                database.setTransactionSuccessful();
            }finally {
            	database.endTransaction();
            	database.close();
            }
        }
        synchronized (NSADatabase.class) {
        	database = new NSADatabase(context).getReadableDatabase();

        	File[] files = NSADatabase.getStorageDirectory().listFiles();
        	if (files != null){
        		for (int i = 0; i < files.length; i++){
        			String name = files[i].getName();
           		 // Files whose names end in "new" are deleted. Any other file name is used as an
           		 // image id, and the file is deleted when the images table has no such row. If the
           		 // query fails, for instance on a name that is not valid in the SQL, the file is
           		 // left in place.
           		 if (name.endsWith("new")){
           			 files[i].delete();
           		 } else {
           			 try{
           				 Cursor cursor = database.query(NSADatabase.TABLE_IMAGES, new String[]{NSADatabase.IMAGES_ID}, NSADatabase.IMAGES_ID + " = " + name, null, null, null, null);
           				 if (cursor.getCount() == 0) files[i].delete();
           				 cursor.close();
           			 }catch (Exception e){
           			 }
           		 }
        		}
        	}
        	database.close();
        }
    }

    /**
     * Builds a where clause of the form key <> id joined by AND. With ids {"12","0","0","5"} and
     * key K it gives "K <> 12 AND K <> 0 AND K <> 0 AND K <> 5", after the trailing " AND " is cut
     * off. Ids are appended unquoted.
     */
    private String getDeleteIds(String[] ids, String key){
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.length; i++){
            builder.append(key);
            builder.append(" <> ");
            builder.append(ids[i]);
            builder.append(" AND ");
        }
        return builder.substring(0, builder.length() - " AND ".length());
    }

}
