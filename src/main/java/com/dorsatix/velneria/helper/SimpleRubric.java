/*
 * Seeds the topics table with a fixed set of eight default rubrics the first time fill runs, and
 * uses a shared-preferences flag to remember that seeding happened. The (Context, hash)
 * constructor builds the seeding helper, while the seven-argument constructor builds plain rows
 * that only carry column values. fill builds the rows and save writes them together with their
 * images; then the flag is cleared and the given hash is stored through VersionTracker, in that
 * order.
 */
package com.dorsatix.velneria.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.TopicsTable;

import java.util.ArrayList;
import java.util.List;

public class SimpleRubric {
	/**
	 * Preference flag that is absent until seeding completes, so a fresh install reads it as true.
	 */
	private static final String KEY_RUBRIC = "key_rubric_first";
	/**
	 * Only the seeding constructor sets ctx and hash; rows built with the other constructor leave
	 * both null and are never asked to save.
	 */
	private Context ctx;
	private String hash;
	private int id;
	private String name;
	private int order;
	private int statPage;
	private String imgUrl;
	private String imgUrlBig;
	private String imgTimeStamp;

	public SimpleRubric(Context ctx, String hash) {
		super();
		this.ctx = ctx;
		this.hash = hash;
	}

	public SimpleRubric(int id, String name, int order, int statPage,
			String imgUrl, String imgUrlBig, String imgTimeStamp) {
		super();
		this.id = id;
		this.name = name;
		this.order = order;
		this.statPage = statPage;
		this.imgUrl = imgUrl;
		this.imgUrlBig = imgUrlBig;
		this.imgTimeStamp = imgTimeStamp;
	}

	/**
	 * Any exception is printed and swallowed. Because the flag and hash are written only after
	 * save returns, a failure before then leaves the flag true and the next call tries again.
	 */
	public void fill() {
		try {
			if (isNeedSave()) {
				Log.d("KOMM", "save rubrib default");
				// The velneria.v1.logosUrl system property can override the image base. Each row
				// appends its own file name to it, and the small and big image get the same URL.
				String logos = System.getProperty("velneria.v1.logosUrl", "http://www.media-pics.example/CorpPics/WebServices/Logos20100826/");
				List<SimpleRubric> arr = new ArrayList<SimpleRubric>(8);
				arr.add(new SimpleRubric(
						2,
						"Политика",
						1,
						23,
						logos + "150x150rubric2.png",
						logos + "150x150rubric2.png",
						"737374563"));
				arr.add(new SimpleRubric(
						3,
						"Экономика",
						2,
						43,
						logos + "rubric3_150x150.png",
						logos + "rubric3_150x150.png",
						"737374563"));
				arr.add(new SimpleRubric(
						4,
						"Бизнес",
						3,
						62,
						logos + "150x150rubric4.png",
						logos + "150x150rubric4.png",
						"737374563"));
				arr.add(new SimpleRubric(
						5,
						"В мире",
						6,
						63,
						logos + "150x150rubric5.png",
						logos + "150x150rubric5.png",
						"737374563"));
				arr.add(new SimpleRubric(
						6,
						"Происшествия",
						7,
						64,
						logos + "150x150rubric6.png",
						logos + "150x150rubric6.png",
						"737374563"));
				arr.add(new SimpleRubric(
						7,
						"Общество",
						8,
						65,
						logos + "150x150rubric7.png",
						logos + "150x150rubric7.png",
						"737374563"));
				arr.add(new SimpleRubric(
						8,
						"Культура",
						9,
						21,
						logos + "150x150rubric8.png",
						logos + "150x150rubric8.png",
						"737374563"));
				arr.add(new SimpleRubric(
						9,
						"Спорт",
						10,
						19,
						logos + "150x150rubric9.png",
						logos + "150x150rubric9.png",
						"737374563"));
				// Rows are written first, then the flag, then the hash, so the hash is recorded
				// only once the table has been filled.
				save(arr);
				setNeedSave();
				saveHash();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void saveHash() {
		VersionTracker mVersionTracker = new VersionTracker(ctx);
		mVersionTracker.openWrite();
		mVersionTracker.setLocalRubricsHash(hash);
		mVersionTracker.commit();
	}

	private boolean isNeedSave() {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				KEY_RUBRIC, true);
	}

	private void setNeedSave() {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putBoolean(KEY_RUBRIC, false).commit();

	}

	/**
	 * Writes each row in its own transaction and closes the database once the loop ends.
	 */
	private void save(List<SimpleRubric> arr) {
		SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getWritableDatabase();
		for (SimpleRubric row : arr) {
			ContentValues cv = new ContentValues();
			cv.put(TopicsTable.rowName, row.name);
			cv.put(TopicsTable.rowOrder, row.order);
			cv.put(TopicsTable.rowStatPage, row.statPage);
			// New rubrics are inserted as visible.
			cv.put(TopicsTable.rowShowTopic, 1);
			// The image columns store whatever ImagesTable.insertImage returns for the URL, so the
			// image rows are written before the topic row that refers to them.
			cv.put(TopicsTable.rowImg, ImagesTable.insertImage(db, row.imgUrl));
			cv.put(TopicsTable.rowImgBig,ImagesTable.insertImage(db, row.imgUrlBig));
			cv.put(TopicsTable.rowImgTimestamp, row.imgTimeStamp);
			cv.put(TopicsTable.rowId, row.id);
			try {
				db.beginTransaction();
				// The insert is serialised on the DatabaseHelper class, so other code locking the
				// same monitor cannot write at the same moment.
				synchronized(DatabaseHelper.class) {
					db.insert(TopicsTable.tableName, null, cv);
				}
				db.setTransactionSuccessful();
			} finally {
				// endTransaction in finally commits when setTransactionSuccessful ran and rolls
				// back if anything before it threw.
				db.endTransaction();
			}
		}
		db.close();
	}

}
