/*
 * Copies a list of banner dictionaries parsed from a property list into the SQLite tables of
 * NSADatabase, one platform at a time. parse walks each banner and first deletes any earlier rows
 * it has for the constructor's platform. It then inserts image rows, a banner row that points at
 * those image row IDs, and portrait and landscape item rows. Last for each banner, it stores
 * animation rows for each item by following a chain of named steps. After the loop, remover
 * deletes rows for the platform whose banner ID was not in this batch; it relies on the ids array
 * that parse fills, so it only works when called from inside parse.
 */
package com.dorsatix.velneria.adv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.plist.PListArray;
import com.dorsatix.velneria.plist.PListDate;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.plist.PListInteger;
import com.dorsatix.velneria.plist.PListReal;
import com.dorsatix.velneria.plist.PListString;

import java.util.ArrayList;

public class NSAParser {

    public static String NSA_VERSION = "1.0";

    /**
     * Dictionary keys of one banner entry; they are matched exactly as spelled, so they must agree
     * with the incoming property list.
     */
    private static String KEY_BANNER_ID = "BannerID";
    private static String KEY_CAMPAGIN_ID = "CompaignID";
    private static String KEY_PLATFORM_ID = "BannerPlatformID";
    private static String KEY_SHOW_CAMPAIGN = "ShowPerCompaign";
    private static String KEY_CAMP_BEGIN_DATE = "CampaignBeginDate";
    private static String KEY_CAMP_END_DATE = "CampaignEndDate";
    private static String KEY_FREQ_TARG_PERIOD = "FrequencyTargetingPeriod";
    private static String KEY_FREQ_TARG_COUNT = "FrequencyTargetingCount";
    private static String KEY_SHOW_BANNER = "ShowForBanner";
    private static String KEY_TARGETING = "UserTargeting";
    private static String KEY_KIND = "BannerKind";
    private static String KEY_TYPE = "BannerType";
    private static String KEY_BANNER_BEGIN_DATE = "ShowBannerBeginDate";
    private static String KEY_BANNER_END_DATE = "ShowBannerEndDate";
    private static String KEY_IMAGE = "ImageURL";
    private static String KEY_IMAGE_L = "ImageURL_L";
    private static String KEY_GRAPHICS = "GraphicsElement";
    private static String KEY_GRAPHICS_L = "GraphicsElement_L";
    private static String KEY_ANIMATION = "Animation";
    private static String KEY_ANIMATION_L = "Animation_L";
    private static String KEY_GRAPHICS_SOURCE_URL = "SourceURL";
    private static String KEY_GRAPHICS_ACTION_ID = "ActionID";
    private static String KEY_GRAPHICS_ACTION_URL = "ActionURL";
    /**
     * Names of animation steps: a chain starts at AnimationStep4 if present, otherwise at
     * AnimationStep0.
     */
    public static String KEY_ANIMATION_DEFAULT_STEP = "AnimationStep4";
    public static String KEY_ANIMATION_DEFAULT_STEP_SECOND = "AnimationStep0";
    public static String KEY_ANIMATION_DEFAULT_STEP_SECOND_ONE = "AnimationStep1";
    private static String KEY_ANIMATION_TIME = "AnimationTime";
    private static String KEY_ANIMATION_NEXT = "NextAnimation";
    private static String KEY_ANIMATION_OBJECTS = "ObjectState";
    private static String KEY_ANIMATION_ALPHA = "Alpha";
    private static String KEY_ANIMATION_ROTATE = "Rotate";
    private static String KEY_ANIMATION_SIZE = "Size";
    private static String KEY_ANIMATION_X = "X";
    private static String KEY_ANIMATION_Y = "Y";

    /**
     * The banner dictionaries to store; each element is cast to PListDictionary, so any other
     * element type throws ClassCastException.
     */
    private PListArray banners;
    private Context context;
    private String platform;
    /**
     * Written unchanged into the "pixel" column of every banner row this parser inserts.
     */
    private int pixel;
    /**
     * Banner IDs of the current batch, filled by parse in array order and read by remover to
     * decide which stored banners to keep.
     */
    private String[] ids;

    /**
     * Only stores its arguments; nothing is read or written until parse is called.
     */
    public NSAParser(Context context, PListArray banners, String platform, int pixel) {
        this.context = context;
        this.banners = banners;
        this.platform = platform;
        this.pixel = pixel;
    }

    /**
     * Opens a writable database and processes banners in array order, then prunes banners absent
     * from the batch. Every insert runs on its own with no transaction here, so an exception part
     * way leaves earlier banners stored and skips the pruning; the finally block still closes the
     * database.
     */
    public void parse() {
        Log.e("nsa", "parse");
        SQLiteDatabase db = null;
        try {
            // With an empty array, ids becomes empty and remover's condition reduces to the
            // platform test alone, so every stored row for this platform is deleted.
            int size = banners.size();
            db = new NSADatabase(context).getWritableDatabase();
            // Both ContentValues are reused across rows and cleared after each insert, so columns
            // from one row cannot carry into the next: contentValues holds banner and item rows,
            // tempValues holds image rows.
            ContentValues contentValues = new ContentValues();
            ContentValues tempValues = new ContentValues();

            ids = new String[size];

            for (int i = 0; i < size; i++) {

                // BannerID is required: a missing key makes .Value dereference null and throws,
                // ending parse.
                ids[i] = ((PListString) ((PListDictionary) banners.get(i)).get(KEY_BANNER_ID)).Value;

                // The existence check matches the banner ID alone, in any platform, while
                // removerIfExist then deletes only rows of this parser's platform.
                Cursor cursor = db.query(NSADatabase.TABLE_BANNERS, new String[]{NSADatabase.BANNERS_BANNER_ID},
                        NSADatabase.BANNERS_BANNER_ID + " = " + quote(((PListString) ((PListDictionary) banners.get(i)).get(KEY_BANNER_ID)).Value),
                        null, null, null, null);

                // A banner that is already stored has its banner, image, item and animation rows
                // for this platform removed first, so the inserts below do not duplicate them.
                // The cursor is used only for its row count and is closed right after.
                try {
                    if (cursor.getCount() > 0) {
                        removerIfExist(db, ids[i]);
                    }
                } finally {
                    cursor.close();
                }

                // These fields are required and cast to the shown plist types; a missing key or a
                // different type throws instead of leaving the column empty.
                contentValues.put(NSADatabase.BANNERS_BANNER_ID, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_BANNER_ID)).Value);
                contentValues.put(NSADatabase.BANNERS_CAMPAGIN_ID, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_CAMPAGIN_ID)).Value);
                contentValues.put(NSADatabase.BANNERS_PLATFORM_ID, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_PLATFORM_ID)).Value);
                contentValues.put(NSADatabase.BANNERS_BANNER_SHOW_NUMBER, ((PListInteger) ((PListDictionary) banners.get(i)).get(KEY_SHOW_CAMPAIGN)).Value);
                // Dates are stored as the strings DateTimeHelper.getISOString produces from the
                // PListDate values.
                contentValues.put(NSADatabase.BANNERS_CAMPAGIN_BEGIN_DATE, DateTimeHelper.getISOString(((PListDate) ((PListDictionary) banners.get(i)).get(KEY_CAMP_BEGIN_DATE)).Value));
                contentValues.put(NSADatabase.BANNERS_CAMPAGIN_END_DATE, DateTimeHelper.getISOString(((PListDate) ((PListDictionary) banners.get(i)).get(KEY_CAMP_END_DATE)).Value));
                contentValues.put(NSADatabase.BANNERS_BANNER_BEGIN_DATE, DateTimeHelper.getISOString(((PListDate) ((PListDictionary) banners.get(i)).get(KEY_BANNER_BEGIN_DATE)).Value));
                contentValues.put(NSADatabase.BANNERS_BANNER_END_DATE, DateTimeHelper.getISOString(((PListDate) ((PListDictionary) banners.get(i)).get(KEY_BANNER_END_DATE)).Value));
                contentValues.put(NSADatabase.BANNERS_FREQ_TARGETING_PERIOD, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_FREQ_TARG_PERIOD)).Value);
                contentValues.put(NSADatabase.BANNERS_FREQ_TARGETING_COUNT, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_FREQ_TARG_COUNT)).Value);
                contentValues.put(NSADatabase.BANNERS_FREQ_SHOW_FOR_BANNER, ((PListInteger) ((PListDictionary) banners.get(i)).get(KEY_SHOW_BANNER)).Value);
                contentValues.put(NSADatabase.BANNERS_USER_TARGETING, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_TARGETING)).Value);
                contentValues.put(NSADatabase.BANNERS_BANNER_KIND, ((PListInteger) ((PListDictionary) banners.get(i)).get(KEY_KIND)).Value);
                contentValues.put(NSADatabase.BANNERS_BANNER_TYPE, ((PListInteger) ((PListDictionary) banners.get(i)).get(KEY_TYPE)).Value);

                // The portrait image is optional; when present its images row is inserted first
                // and the row ID returned by insert (−1 on failure) goes into the banner's image
                // column.
                if (((PListString) ((PListDictionary) banners.get(i)).get(KEY_IMAGE)) != null) {
                    tempValues.put(NSADatabase.IMAGES_URL, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_IMAGE)).Value);
                    tempValues.put(NSADatabase.IMAGES_PLATFORM_ID, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_PLATFORM_ID)).Value);
                    tempValues.put(NSADatabase.IMAGES_BANNER_ID, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_BANNER_ID)).Value);

                    contentValues.put(NSADatabase.BANNERS_IMAGE, db.insert(NSADatabase.TABLE_IMAGES, null, tempValues));
                    tempValues.clear();
                }

                // Same as above for the landscape image, whose row ID goes into the banner's
                // landscape image column.
                if (((PListString) ((PListDictionary) banners.get(i)).get(KEY_IMAGE_L)) != null) {
                    tempValues.put(NSADatabase.IMAGES_URL, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_IMAGE_L)).Value);
                    tempValues.put(NSADatabase.IMAGES_PLATFORM_ID, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_PLATFORM_ID)).Value);
                    tempValues.put(NSADatabase.IMAGES_BANNER_ID, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_BANNER_ID)).Value);

                    contentValues.put(NSADatabase.BANNERS_IMAGE_L, db.insert(NSADatabase.TABLE_IMAGES, null, tempValues));
                    tempValues.clear();
                }

                // An absent ActionURL leaves the column out of the insert, so the table default
                // applies.
                if (((PListString) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS_ACTION_URL)) != null) {
                    contentValues.put(NSADatabase.BANNERS_ACTION_URL, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS_ACTION_URL)).Value);
                }

                contentValues.put("pixel", pixel);

                // The banner row is inserted only after the image rows because it stores their row
                // IDs.
                db.insert(NSADatabase.TABLE_BANNERS, null, contentValues);
                contentValues.clear();

                // Stays null when the banner has no GraphicsElement array, which also skips
                // portrait animations below.
                long[] items = null;
                if (((PListArray) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS)) != null) {

                    int items_size = ((PListArray) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS)).size();

                    items = new long[items_size];

                    // For each graphic, its images row is inserted first and that row ID goes into
                    // the item row; the item row ID is kept at index j. Position matters:
                    // parseAnimation pairs items[k] with ObjectState entry k, so 3 graphics give
                    // items = {id0, id1, id2} and each step needs at least 3 object states.
                    for (int j = 0; j < items_size; j++) {

                        tempValues.put(NSADatabase.IMAGES_URL, ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS)).get(j)).get(KEY_GRAPHICS_SOURCE_URL)).Value);
                        tempValues.put(NSADatabase.IMAGES_PLATFORM_ID, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_PLATFORM_ID)).Value);
                        tempValues.put(NSADatabase.IMAGES_BANNER_ID, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_BANNER_ID)).Value);

                        contentValues.put(NSADatabase.ITEMS_IMAGE, db.insert(NSADatabase.TABLE_IMAGES, null, tempValues));
                        tempValues.clear();

                        // ActionID and ActionURL are optional per graphic; an absent one is not
                        // written for that item.
                        if (((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS)).get(j)).get(KEY_GRAPHICS_ACTION_ID)) != null) {
                            contentValues.put(NSADatabase.ITEMS_ACTION, ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS)).get(j)).get(KEY_GRAPHICS_ACTION_ID)).Value);
                        }

                        if (((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS)).get(j)).get(KEY_GRAPHICS_ACTION_URL)) != null) {
                            contentValues.put(NSADatabase.ITEMS_ACTION_URL, ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS)).get(j)).get(KEY_GRAPHICS_ACTION_URL)).Value);
                        }
                        contentValues.put(NSADatabase.ITEMS_BANNER_ID, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_BANNER_ID)).Value);
                        contentValues.put(NSADatabase.ITEMS_PLATFORM_ID, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_PLATFORM_ID)).Value);
                        // Landscape flag 0 marks portrait items; the GraphicsElement_L loop below
                        // writes 1.
                        contentValues.put(NSADatabase.ITEMS_LANDSCAPE, 0);

                        items[j] = db.insert(NSADatabase.TABLE_ITEMS, null, contentValues);
                        contentValues.clear();
                    }
                }

                // Null unless GraphicsElement_L exists; landscape animations need it.
                long[] items_l = null;
                if (((PListArray) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS_L)) != null) {

                    int items_size_l = ((PListArray) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS_L)).size();

                    items_l = new long[items_size_l];

                    // Mirrors the portrait loop, reading GraphicsElement_L and recording item row
                    // IDs in items_l.
                    for (int j = 0; j < items_size_l; j++) {

                        tempValues.put(NSADatabase.IMAGES_URL, ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS_L)).get(j)).get(KEY_GRAPHICS_SOURCE_URL)).Value);
                        tempValues.put(NSADatabase.IMAGES_PLATFORM_ID, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_PLATFORM_ID)).Value);
                        tempValues.put(NSADatabase.IMAGES_BANNER_ID, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_BANNER_ID)).Value);

                        contentValues.put(NSADatabase.ITEMS_IMAGE, db.insert(NSADatabase.TABLE_IMAGES, null, tempValues));
                        tempValues.clear();

                        if (((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS_L)).get(j)).get(KEY_GRAPHICS_ACTION_ID)) != null) {
                            contentValues.put(NSADatabase.ITEMS_ACTION, ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS_L)).get(j)).get(KEY_GRAPHICS_ACTION_ID)).Value);
                        }

                        if (((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS_L)).get(j)).get(KEY_GRAPHICS_ACTION_URL)) != null) {
                            contentValues.put(NSADatabase.ITEMS_ACTION_URL, ((PListString) ((PListDictionary) ((PListArray) ((PListDictionary) banners.get(i)).get(KEY_GRAPHICS_L)).get(j)).get(KEY_GRAPHICS_ACTION_URL)).Value);
                        }

                        contentValues.put(NSADatabase.ITEMS_BANNER_ID, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_BANNER_ID)).Value);
                        contentValues.put(NSADatabase.ITEMS_PLATFORM_ID, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_PLATFORM_ID)).Value);
                        contentValues.put(NSADatabase.ITEMS_LANDSCAPE, 1);

                        items_l[j] = db.insert(NSADatabase.TABLE_ITEMS, null, contentValues);
                        contentValues.clear();
                    }

                }

                // Walks the step chain: the first step is AnimationStep4 or, if absent,
                // AnimationStep0, and each step's NextAnimation names the next. The walk ends on
                // an empty name or on a name already visited. Example: Step4 → Step0 → Step1 →
                // Step0 stores Step4, Step0 and Step1, then stops because Step0 is already in the
                // list.
                if (((PListDictionary) ((PListDictionary) banners.get(i)).get(KEY_ANIMATION)) != null && items != null) {
                    ArrayList<String> animations = new ArrayList<String>();
                    //Animation first
                    String first_name = KEY_ANIMATION_DEFAULT_STEP;
                    PListDictionary firstAnim = (PListDictionary) (((PListDictionary) ((PListDictionary) banners.get(i)).get(KEY_ANIMATION)).get(KEY_ANIMATION_DEFAULT_STEP));

                    // When neither starting step exists, firstAnim is null, parseAnimation stores
                    // nothing and returns "", so the loop never runs.
                    if (firstAnim == null) {
                        firstAnim = (PListDictionary) (((PListDictionary) ((PListDictionary) banners.get(i)).get(KEY_ANIMATION)).get(KEY_ANIMATION_DEFAULT_STEP_SECOND));
                        first_name = KEY_ANIMATION_DEFAULT_STEP_SECOND;
                    }


                    String next_name = parseAnimation(firstAnim, first_name, items, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_PLATFORM_ID)).Value, ((PListString) (((PListDictionary) banners.get(i)).get(KEY_BANNER_ID))).Value, 0, db);
                    animations.add(first_name);
                    // A next name missing from the Animation dictionary passes null to
                    // parseAnimation, which returns "" and ends the walk.
                    while (!next_name.equals("")) {
                        if (animations.contains(next_name)) {
                            break;
                        } else {
                            animations.add(next_name);
                            next_name = parseAnimation(((PListDictionary) (((PListDictionary) ((PListDictionary) banners.get(i)).get(KEY_ANIMATION)).get(next_name))), next_name, items, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_PLATFORM_ID)).Value, ((PListString) (((PListDictionary) banners.get(i)).get(KEY_BANNER_ID))).Value, 0, db);
                        }
                    }
                }

                // Same walk for the landscape chain, using items_l and landscape flag 1.
                if (((PListDictionary) ((PListDictionary) banners.get(i)).get(KEY_ANIMATION_L)) != null && items_l != null) {
                    ArrayList<String> animations = new ArrayList<String>();
                    //Animation first
                    String first_name = KEY_ANIMATION_DEFAULT_STEP;
                    PListDictionary firstAnim = (PListDictionary) (((PListDictionary) ((PListDictionary) banners.get(i)).get(KEY_ANIMATION_L)).get(KEY_ANIMATION_DEFAULT_STEP));

                    if (firstAnim == null) {
                        firstAnim = (PListDictionary) (((PListDictionary) ((PListDictionary) banners.get(i)).get(KEY_ANIMATION_L)).get(KEY_ANIMATION_DEFAULT_STEP_SECOND));
                        first_name = KEY_ANIMATION_DEFAULT_STEP_SECOND;
                    }


                    String next_name = parseAnimation(firstAnim, first_name, items_l, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_PLATFORM_ID)).Value, ((PListString) (((PListDictionary) banners.get(i)).get(KEY_BANNER_ID))).Value, 1, db);
                    animations.add(first_name);
                    while (!next_name.equals("")) {
                        if (animations.contains(next_name)) {
                            break;
                        } else {
                            animations.add(next_name);
                            next_name = parseAnimation(((PListDictionary) (((PListDictionary) ((PListDictionary) banners.get(i)).get(KEY_ANIMATION_L)).get(next_name))), next_name, items_l, ((PListString) ((PListDictionary) banners.get(i)).get(KEY_PLATFORM_ID)).Value, ((PListString) (((PListDictionary) banners.get(i)).get(KEY_BANNER_ID))).Value, 1, db);
                        }
                    }
                }


            }

            // Pruning runs only after every banner is stored, because ids must hold the whole
            // batch.
            remover(db);
            db.close();
        } finally {
            // Closes the database even when parsing throws.
            if (db != null)
                db.close();
        }
    }

    /**
     * Returns banner i's AnimationStep4 dictionary, or AnimationStep0 when that is absent; it
     * throws if the banner has no Animation dictionary.
     */
    private PListDictionary getFirstAnimation(PListArray array, int i) {
        PListDictionary firstAnim = (PListDictionary) (((PListDictionary) ((PListDictionary) array.get(i)).get(KEY_ANIMATION)).get(KEY_ANIMATION_DEFAULT_STEP));
        if (firstAnim == null) {
            firstAnim = (PListDictionary) (((PListDictionary) ((PListDictionary) array.get(i)).get(KEY_ANIMATION)).get(KEY_ANIMATION_DEFAULT_STEP_SECOND));
        }
        return firstAnim;
    }

    /**
     * Deletes, from all four tables, the rows for this platform whose banner ID is not among ids,
     * so the tables keep only banners from the latest batch.
     */
    private void remover(SQLiteDatabase db) {
        db.delete(NSADatabase.TABLE_ANIMATIONS, getDeleteIds(ids, NSADatabase.ANIMATIONS_BANNER_ID, platform, NSADatabase.ANIMATIONS_PLATFORM_ID), null);
        db.delete(NSADatabase.TABLE_BANNERS, getDeleteIds(ids, NSADatabase.BANNERS_BANNER_ID, platform, NSADatabase.BANNERS_PLATFORM_ID), null);
        db.delete(NSADatabase.TABLE_IMAGES, getDeleteIds(ids, NSADatabase.IMAGES_BANNER_ID, platform, NSADatabase.IMAGES_PLATFORM_ID), null);
        db.delete(NSADatabase.TABLE_ITEMS, getDeleteIds(ids, NSADatabase.ITEMS_BANNER_ID, platform, NSADatabase.ITEMS_PLATFORM_ID), null);
    }

    /**
     * Builds one "<>" test per ID joined by AND, then the platform test. Example: ids {"a", "b"}
     * with platform "p" gives row <> 'a' AND row <> 'b' AND second_row = 'p'. A null ID produces
     * "<> NULL", which SQL never treats as true, so the whole condition then matches no row.
     */
    private String getDeleteIds(String[] ids, String row, String second_id, String second_row) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            result.append(row);
            result.append(" <> ");
            result.append(quote(ids[i]));
            result.append(" AND ");
        }
        result.append(second_row);
        result.append(" = ");
        result.append(quote(second_id));
        Log.d("ASDASDASDASD", result.toString());
        return result.toString();
    }

    /**
     * Removes one banner's rows from all four tables, limited to this parser's platform, before
     * the banner is inserted again.
     */
    private void removerIfExist(SQLiteDatabase db, String ids) {
        db.delete(NSADatabase.TABLE_ANIMATIONS, getDeleteId(ids, NSADatabase.ANIMATIONS_BANNER_ID, platform, NSADatabase.ANIMATIONS_PLATFORM_ID), null);
        db.delete(NSADatabase.TABLE_BANNERS, getDeleteId(ids, NSADatabase.BANNERS_BANNER_ID, platform, NSADatabase.BANNERS_PLATFORM_ID), null);
        db.delete(NSADatabase.TABLE_IMAGES, getDeleteId(ids, NSADatabase.IMAGES_BANNER_ID, platform, NSADatabase.IMAGES_PLATFORM_ID), null);
        db.delete(NSADatabase.TABLE_ITEMS, getDeleteId(ids, NSADatabase.ITEMS_BANNER_ID, platform, NSADatabase.ITEMS_PLATFORM_ID), null);
    }

    /**
     * Builds a condition for one banner and platform; example: id "a", platform "p" gives row =
     * 'a' AND second_row = 'p'.
     */
    private String getDeleteId(String id, String row, String second_id, String second_row) {
        StringBuilder result = new StringBuilder();
        result.append(row);
        result.append(" = ");
        result.append(quote(id));
        result.append(" AND ");
        result.append(second_row);
        result.append(" = ");
        result.append(quote(second_id));
        return result.toString();
    }

    // Escapes a value for use as an SQL literal; null stays SQL NULL
    private String quote(String value) {
        // sqlEscapeString wraps the value in single quotes and doubles inner quotes, so it's
        // becomes 'it''s'.
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Inserts one animations row per item for a single step, reading object state k for item k,
     * and returns the step's NextAnimation name. It returns "" when data is null. ObjectState must
     * have at least items.length entries, each with Alpha, Size and Rotate as reals and X and Y as
     * integers; extra entries are ignored.
     */
    private String parseAnimation(PListDictionary data, String name, long[] items, String platform, String banner, int landscape, SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        String next = "";
        if (data != null) {
            // Read before the loop so the next name is returned even when items is empty.
            next = ((PListString) data.get(KEY_ANIMATION_NEXT)).Value;


            for (int i = 0; i < items.length; i++) {

                contentValues.put(NSADatabase.ANIMATIONS_ITEM_ID, items[i]);
                contentValues.put(NSADatabase.ANIMATIONS_NAME, name);
                // Every row also records the next step name, so a reader can follow the chain from
                // the table alone.
                contentValues.put(NSADatabase.ANIMATIONS_NEXT_NAME, ((PListString) data.get(KEY_ANIMATION_NEXT)).Value);
                contentValues.put(NSADatabase.ANIMATIONS_TIME, ((PListInteger) data.get(KEY_ANIMATION_TIME)).Value);
                contentValues.put(NSADatabase.ANIMATIONS_PLATFORM_ID, platform);
                contentValues.put(NSADatabase.ANIMATIONS_BANNER_ID, banner);
                contentValues.put(NSADatabase.ANIMATIONS_LANDSCAPE, landscape);
                contentValues.put(NSADatabase.ANIMATIONS_ALPHA, ((PListReal) ((PListDictionary) ((PListArray) data.get(KEY_ANIMATION_OBJECTS)).get(i)).get(KEY_ANIMATION_ALPHA)).Value);
                contentValues.put(NSADatabase.ANIMATIONS_SIZE, ((PListReal) ((PListDictionary) ((PListArray) data.get(KEY_ANIMATION_OBJECTS)).get(i)).get(KEY_ANIMATION_SIZE)).Value);
                contentValues.put(NSADatabase.ANIMATIONS_ROTATE, ((PListReal) ((PListDictionary) ((PListArray) data.get(KEY_ANIMATION_OBJECTS)).get(i)).get(KEY_ANIMATION_ROTATE)).Value);
                contentValues.put(NSADatabase.ANIMATIONS_X, ((PListInteger) ((PListDictionary) ((PListArray) data.get(KEY_ANIMATION_OBJECTS)).get(i)).get(KEY_ANIMATION_X)).Value);
                contentValues.put(NSADatabase.ANIMATIONS_Y, ((PListInteger) ((PListDictionary) ((PListArray) data.get(KEY_ANIMATION_OBJECTS)).get(i)).get(KEY_ANIMATION_Y)).Value);

                db.insert(NSADatabase.TABLE_ANIMATIONS, null, contentValues);
                contentValues.clear();
            }

        }
        return next;
    }
}
