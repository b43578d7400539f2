/*
 * Caches news lists per type and section, storing each News as Gson JSON in table_news and
 * recording server and local update times in table_last_updated. insertNewsBySection replaces one
 * section's cache and its timestamps in one transaction. The getters read those timestamps back,
 * giving 0 when there is no row, or rebuild News objects from the stored JSON.
 */
package com.zalnodex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.zalnodex.unit.News;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbNews {
	private static final String classTag = "DbNews";

	public static void clearNews(Context c) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Empties both cache tables, so getUpdateDate returns 0 for every type and section
		// afterwards.
		db.delete("table_last_updated", null, null);
		db.delete("table_news", null, null);
		db.close();
	}

	public static void insertUpdateDate(Context c, int typeId, int sectionId, long date) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("typeId", typeId);
		values.put("sectionId", sectionId);
		values.put("updateDate", date);
		// localUpdateDate is the device clock in milliseconds, while updateDate is the value the
		// caller passed in.
		values.put("localUpdateDate", (new Date()).getTime());
		db.insertWithOnConflict("table_last_updated", null, values
				, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * @param date the last update date from servers
	 */
	public static void insertNewsBySection(Context c, int typeId, int sectionId, List<News> newsList, long date) {
		Gson gson = new Gson();
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The timestamp, the delete and all the inserts below are committed as one unit.
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("typeId", typeId);
		values.put("sectionId", sectionId);
		values.put("updateDate", date);
		values.put("localUpdateDate", (new Date()).getTime());
		db.insertWithOnConflict("table_last_updated", null, values
				, SQLiteDatabase.CONFLICT_REPLACE);
		// Removes the previous list for this type and section so the new one replaces it instead
		// of adding to it. Each row below takes its section from the News item, so rows land under
		// this sectionId only when the items carry it.
		db.delete("table_news", "typeId="+typeId+" and sectionId="+sectionId, null);
		for (News news : newsList) {
			ContentValues newsValues = new ContentValues();
			newsValues.put("typeId", typeId);
			newsValues.put("issueId", news.getIssueId());
			newsValues.put("sectionId", news.getSectionId());
			newsValues.put("articleId", news.getArticleId());
			// The whole item is kept as JSON, which getDailyNewsBySectionId turns back into News.
			newsValues.put("content", gson.toJson(news));
			db.insert("table_news", null, newsValues);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public static long getUpdateDate(Context c, int typeId, int sectionId) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Returned unchanged when no row exists for this type and section.
		long date = 0L;
		Cursor cur = db.query("table_last_updated", new String[] { "updateDate" }
				, "typeId=" + typeId + " and sectionId=" + sectionId, null, null, null, null);
		if ((null != cur) && cur.moveToFirst()) {
			date = cur.getLong(0);
		}
		if (null != cur) cur.close();
		return date;
	}

	public static long getTypeUpdateDate(Context c, int typeId) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		long lastUpdated = 0L;

		// MIN gives the oldest update among the type's sections; for example, sections stamped 100
		// and 300 yield 100.
		String query = "SELECT MIN(updateDate) FROM table_last_updated WHERE typeId = " + typeId;

		Cursor cur = db.rawQuery(query, null);
		if ((null != cur) && cur.moveToFirst()) {
			lastUpdated = cur.getLong(0);
		}
		if (null != cur) cur.close();
		return lastUpdated;
	}

	public static long getTypeLocalUpdateDate(Context c, int typeId) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		long localUpdateDate = 0L;

		String query = "SELECT MIN(localUpdateDate) FROM table_last_updated WHERE typeId = " + typeId;

		Cursor cur = db.rawQuery(query, null);
		if ((null != cur) && cur.moveToFirst()) {
			localUpdateDate = cur.getLong(0);
		}
		if (null != cur) cur.close();
		return localUpdateDate;
	}

	public static List<News> getDailyNewsBySectionId(Context c, int sectionId) {
		Gson gson = new Gson();
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<News> lists = new ArrayList<News>();
		// Filters on sectionId alone, so rows from every typeId for that section come back, in no
		// set order.
		Cursor cur = db.query("table_news", null,
				"sectionId=" + sectionId, null, null, null, null);
		if ((null != cur) && cur.moveToFirst()) {
			do {
				News news = gson.fromJson(cur.getString(cur.getColumnIndex("content")), News.class);
				lists.add(news);
			} while (cur.moveToNext());
		}
		if (null != cur) cur.close();
		return lists;
	}


}
