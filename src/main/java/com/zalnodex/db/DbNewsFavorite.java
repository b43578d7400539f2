/*
 * Keeps favorited articles as Gson JSON in table_news_favorite, keyed by the UNIQUE articleId and
 * stamped with the time each was added. insert and delete change the set, getList rebuilds News
 * objects newest first, and isFavorite tests whether a row exists.
 */
package com.zalnodex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.zalnodex.unit.News;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DbNewsFavorite {
	private static final String classTag = "DbNewsFavorite";

	public static void delete(Context c, long articleId) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("table_news_favorite", "articleId = " + articleId, null);
	}

	public static void insert(Context c, News news) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("articleId", news.getArticleId());
		values.put("content", (new Gson()).toJson(news));
		values.put("importDate", Calendar.getInstance().getTimeInMillis());
		// A second insert of the same articleId breaks the UNIQUE constraint;
		// SQLiteDatabase.insert then returns -1 and the first row stays, with its original time.
		db.insert("table_news_favorite", null, values);
	}

	public static List<News> getList(Context c) {
		Gson gson = new Gson();
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<News> lists = new ArrayList<News>();
		Cursor cur = db.query("table_news_favorite", null, null, null, null, null
				, "importDate DESC");
		if ((null != cur) && cur.moveToFirst()) {
			do {
				News news = gson.fromJson(cur.getString(cur.getColumnIndex("content")), News.class);
				lists.add(news);
			} while (cur.moveToNext());
		}
		if (null != cur) cur.close();
		return lists;
	}

	public static boolean isFavorite(Context c, long articleId) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean isFavorite = false;
		Cursor cur = db.query("table_news_favorite", null, "articleId=" + articleId, null, null, null
				, null);
		// Any matching row counts, so the stored content is never read here.
		if ((null != cur) && cur.moveToFirst()) {
			isFavorite = true;
		}
		if (null != cur) cur.close();
		return isFavorite;
	}
}
