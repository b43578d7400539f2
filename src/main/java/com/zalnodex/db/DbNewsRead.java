/*
 * Records which articles were read in table_news_read, one row per articleId holding the time of
 * the first read. Callers can test, clear or age out these marks.
 */
package com.zalnodex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

public class DbNewsRead {
	private static final String classTag = "DbNewsRead";

	public static void clear(Context c) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("table_news_read", null, null);
	}

	public static void clearOlderThan(Context c, long ageInSec) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// ageInSec is converted to milliseconds to match importDate; for example, 86400 seconds
		// puts the deadline 86,400,000 ms before now.
		long deadline = Calendar.getInstance().getTimeInMillis() - 1000 * ageInSec;
		db.delete("table_news_read", "importDate < " + deadline, null);
	}

	public static void insert(Context c, long articleId) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("articleId", articleId);
		values.put("importDate", Calendar.getInstance().getTimeInMillis());
		// CONFLICT_IGNORE keeps the existing row, so reading an article again does not reset its
		// age for clearOlderThan.
		db.insertWithOnConflict("table_news_read", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public static boolean isRead(Context c, long articleId) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean isNewsRead = false;
		Cursor cur = db.query("table_news_read", null, "articleId=" + articleId, null, null, null
				, null);
		if ((null != cur) && cur.moveToFirst()) {
			isNewsRead = true;
		}
		if (null != cur) cur.close();
		return isNewsRead;
	}

	public static boolean getVisibility(Context c, long articleId) {
		// Unlike DbNotiRead.getVisibility, this returns the read flag itself, not a View
		// visibility constant.
		return isRead(c, articleId);
	}
}
