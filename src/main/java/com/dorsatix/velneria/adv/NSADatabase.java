/*
 * Defines the on-device SQLite schema for five tables of ad data: banners, items, animations,
 * images and events. Table and column names are static String constants, which the private builder
 * methods join into CREATE TABLE statements. SQLiteOpenHelper calls onCreate when the file is
 * first opened and onUpgrade when the stored version is lower than DATABASE_VERSION. The upgrade
 * drops every table and rebuilds it, so stored rows do not survive a version change.
 * getStorageDirectory separately supplies a fixed file-system folder and creates it on demand.
 */
package com.dorsatix.velneria.adv;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Nothing is opened when the helper is built; the first request for a readable or writable
 * database runs onCreate or onUpgrade inside the helper's transaction.
 */
public class NSADatabase extends SQLiteOpenHelper {
    
    
    /**
     * Changing this name makes the helper open a separate, empty database instead of migrating the
     * old file.
     */
    public static String DATABASE_NAME = "nsa.db";
    /**
     * Raising this number makes the next open call onUpgrade, which clears all five tables.
     */
    public static int DATABASE_VERSION = 3;
    
    /**
     * Table names are spliced unquoted into SQL text, so each must stay a plain identifier.
     */
    public static String TABLE_BANNERS = "banners";
    public static String TABLE_ITEMS = "items";
    public static String TABLE_ANIMATIONS = "animations";
    public static String TABLE_IMAGES = "images";
    public static String TABLE_EVENTS = "events";
    
    /**
     * Names such as _id, platform_id and banner_id recur across tables, so a constant identifies a
     * column only together with its table.
     */
    public static String BANNERS_ID = "_id";
    public static String BANNERS_BANNER_ID = "banner_id";
    public static String BANNERS_CAMPAGIN_ID = "campagin_id";
    public static String BANNERS_PLATFORM_ID = "platform_id";
    public static String BANNERS_BANNER_SHOW_NUMBER = "banner_show";
    public static String BANNERS_CAMPAGIN_BEGIN_DATE = "campagin_begin_date";
    public static String BANNERS_CAMPAGIN_END_DATE = "campagin_end_date";
    public static String BANNERS_FREQ_TARGETING_PERIOD = "freq_targ_period";
    public static String BANNERS_FREQ_TARGETING_COUNT = "freq_targ_count";
    public static String BANNERS_FREQ_SHOW_FOR_BANNER = "show_for_banner";
    public static String BANNERS_USER_TARGETING = "user_targeting";
    public static String BANNERS_BANNER_KIND = "banner_kind";
    public static String BANNERS_BANNER_TYPE = "banner_type";
    public static String BANNERS_BANNER_BEGIN_DATE = "banner_begin_date";
    public static String BANNERS_BANNER_END_DATE = "banner_end_date";
    public static String BANNERS_IMAGE = "image";
    public static String BANNERS_IMAGE_L = "image_l";
    public static String BANNERS_BGCOLOR = "bgcolor";
    public static String BANNERS_PIXEL = "pixel";
    public static String BANNERS_COUNT_TARGETING = "count_target";
    public static String BANNERS_COUNT_ALL_TARGETING = "count_all_target";
    public static String BANNERS_START_REAL_SHOW = "start_show";
    public static String BANNERS_ACTION_URL = "action_url";
    
    public static String ITEMS_ID = "_id";
    public static String ITEMS_PLATFORM_ID = "platform_id";
    public static String ITEMS_IMAGE = "image";
    public static String ITEMS_LANDSCAPE = "landscape";
    public static String ITEMS_ACTION = "action";
    public static String ITEMS_ACTION_URL = "action_url";
    public static String ITEMS_BANNER_ID = "banner_id";
    
    public static String ANIMATIONS_ID = "_id";
    public static String ANIMATIONS_PLATFORM_ID = "platform_id";
    public static String ANIMATIONS_TIME = "time";
    public static String ANIMATIONS_NAME = "name";
    public static String ANIMATIONS_NEXT_NAME = "next";
    public static String ANIMATIONS_BANNER_ID = "banner_id";
    public static String ANIMATIONS_ITEM_ID = "item_id";
    public static String ANIMATIONS_LANDSCAPE = "landscape";
    public static String ANIMATIONS_ALPHA = "alpha";
    public static String ANIMATIONS_ROTATE = "rotate";
    public static String ANIMATIONS_SIZE = "size";
    public static String ANIMATIONS_X = "x";
    public static String ANIMATIONS_Y = "y";
    
    public static String IMAGES_ID = "_id";
    public static String IMAGES_URL = "url";
    public static String IMAGES_PLATFORM_ID = "platform_id";
    public static String IMAGES_BANNER_ID = "banner_id";
    
    public static String EVENTS_ID = "_id";
    public static String EVENTS_DATE = "event_date";
    public static String EVENTS_BANNER_ID = "banner_id";
    public static String EVENTS_EVENT_ID = "event_id";
    public static String EVENTS_PLATFORM_ID = "platform_id";
    public static String EVENTS_COUNT = "count";

    public NSADatabase(Context context) {
        // A null cursor factory makes queries return the platform's default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("KOMM", "create databases");
        // None of the statements declares a foreign key, so the order of creation does not change
        // the result.
        db.execSQL(eventsCreateSQL());
        db.execSQL(imagesCreateSQL());
        db.execSQL(animationsCreateSQL());
        db.execSQL(itemsCreateSQL());
        db.execSQL(bannersCreateSQL());
    }

    /**
     * oldVersion and newVersion are never read, so an upgrade from any earlier version takes the
     * same path.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drop succeed even when an earlier schema lacked one of these tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANIMATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANNERS);
        // Rebuilding through onCreate keeps the upgraded schema identical to a fresh install.
        onCreate(db);

    }
    
    private String eventsCreateSQL() {
        // INTEGER PRIMARY KEY makes _id an alias of SQLite's rowid, so an insert that omits it
        // gets the next free id. DATE has no special meaning to SQLite and gives the column
        // numeric affinity, so the stored form depends on what the caller writes.
        String sql = "CREATE TABLE " + TABLE_EVENTS + " ("
                + EVENTS_ID + " INTEGER PRIMARY KEY, "
                + EVENTS_DATE + " DATE, "
                + EVENTS_BANNER_ID + " INTEGER, "
                + EVENTS_EVENT_ID + " INTEGER, "
                + EVENTS_COUNT + " INTEGER, "
                + EVENTS_PLATFORM_ID + " INTEGER);";
        return sql;
    }
    
    private String imagesCreateSQL() {
        String sql = "CREATE TABLE " + TABLE_IMAGES + " ("
                + IMAGES_ID + " INTEGER PRIMARY KEY, "
                + IMAGES_PLATFORM_ID + " INTEGER, "
                + IMAGES_BANNER_ID + " INTEGER, "
                + IMAGES_URL + " TEXT);";
        return sql;
    }
    
    private String animationsCreateSQL() {
        String sql = "CREATE TABLE " + TABLE_ANIMATIONS + " ("
                + ANIMATIONS_ID + " INTEGER PRIMARY KEY, " 
                + ANIMATIONS_PLATFORM_ID + " INTEGER, " 
                + ANIMATIONS_TIME + " INTEGER, " 
                + ANIMATIONS_NAME + " TEXT, " 
                + ANIMATIONS_NEXT_NAME + " TEXT, "
                + ANIMATIONS_BANNER_ID + " INTEGER, "
                + ANIMATIONS_ITEM_ID + " INTEGER, "
                + ANIMATIONS_LANDSCAPE + " INTEGER, "
                + ANIMATIONS_ALPHA + " REAL, "
                + ANIMATIONS_ROTATE + " REAL, "
                + ANIMATIONS_SIZE + " REAL, "
                + ANIMATIONS_X + " INTEGER, "
                + ANIMATIONS_Y + " INTEGER);";
        return sql;
    }
    
    private String itemsCreateSQL() {
        // The text default '0' is converted to the integer 0 by the column's INTEGER affinity, so
        // landscape and action read back as 0 when an insert leaves them out.
        String sql = "CREATE TABLE " + TABLE_ITEMS + " ("
                + ITEMS_ID + " INTEGER PRIMARY KEY, "
                + ITEMS_PLATFORM_ID + " INTEGER, "
                + ITEMS_IMAGE + " INTEGER, "
                + ITEMS_LANDSCAPE + " INTEGER DEFAULT '0', "
                + ITEMS_ACTION + " INTEGER DEFAULT '0', "
                + ITEMS_ACTION_URL + " TEXT, "
                + ITEMS_BANNER_ID + " INTEGER);";
        return sql;
    }
    
    private String bannersCreateSQL() {
        // Column order here differs from the constant order above, so cursor reads should look
        // columns up by name rather than position. The LONG type name contains no INT, so
        // start_show gets numeric rather than integer affinity, though whole numbers are still
        // stored as integers.
        String sql = "CREATE TABLE " + TABLE_BANNERS + " ("
                + BANNERS_ID + " INTEGER PRIMARY KEY, "
                + BANNERS_BANNER_ID + " INTEGER, "
                + BANNERS_CAMPAGIN_ID + " INTEGER, "
                + BANNERS_PLATFORM_ID + " INTEGER, "
                + BANNERS_BANNER_SHOW_NUMBER + " INTEGER, "
                + BANNERS_CAMPAGIN_BEGIN_DATE + " DATE, "
                + BANNERS_CAMPAGIN_END_DATE + " DATE, "
                + BANNERS_FREQ_TARGETING_PERIOD + " INTEGER, "
                + BANNERS_FREQ_TARGETING_COUNT + " INTEGER, "
                + BANNERS_FREQ_SHOW_FOR_BANNER + " INTEGER, "
                + BANNERS_USER_TARGETING + " TEXT, "
                + BANNERS_BANNER_KIND + " INTEGER, "
                + BANNERS_BANNER_TYPE + " INTEGER, "
                + BANNERS_BANNER_BEGIN_DATE + " DATE, "
                + BANNERS_BANNER_END_DATE + " DATE, "
                + BANNERS_IMAGE + " INTEGER DEFAULT '0', "
                + BANNERS_IMAGE_L + " INTEGER DEFAULT '0', "
                + BANNERS_ACTION_URL + " TEXT, "
                + BANNERS_COUNT_TARGETING + " INTEGER DEFAULT 0, "
                + BANNERS_COUNT_ALL_TARGETING + " INTEGER DEFAULT 0, "                
                + BANNERS_START_REAL_SHOW + " LONG DEFAULT 0, "                
                + BANNERS_PIXEL + " INTEGER DEFAULT 0, "
                + BANNERS_BGCOLOR + " TEXT);";
        return sql;
     }
    
    public static File getStorageDirectory() {
        // Environment.getDataDirectory() is /data, so this resolves to
        // /data/data/com.dorsatix.velneria/ad_cache whatever the running package is.
        File dir = new File(Environment.getDataDirectory(), "data/com.dorsatix.velneria/ad_cache");
        // The boolean returned by mkdirs is not checked, so the File is returned even when the
        // directory could not be created; callers should expect later I/O on it to fail in that
        // case.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

}
