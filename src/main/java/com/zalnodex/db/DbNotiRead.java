/*
 * Tracks read notifications in table_noti_read by taskId, with the time each was first marked, in
 * the same way DbNewsRead tracks articles. getVisibility turns the read state into a View
 * visibility value for the caller's layout.
 */
package com.zalnodex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.util.Calendar;

public class DbNotiRead {
	private static final String classTag = "DbNotiRead";

	public static void clear(Context c) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("table_noti_read", null, null);
	}

	public static void clearOlderThan(Context c, long ageInSec) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// The delete runs only when sqlite_master lists the table, so a database without
		// table_noti_read is left untouched.
		if(isTableExisted(db, "table_noti_read")){
			// 1000L makes the multiplication long, turning ageInSec into milliseconds to compare
			// with importDate.
			long deadline = Calendar.getInstance().getTimeInMillis() - 1000L
					* ageInSec;
			db.delete("table_noti_read", "importDate < " + deadline, null);
		}	

	}

	/**
	 * check db table existed
	 */
	public static boolean isTableExisted(SQLiteDatabase db, String tableName) {
		boolean isExisted = false;

		// The table name is bound as a parameter, and any returned row means the table exists.
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?"
				, new String[] { tableName });
		if (cursor != null) {
			if (cursor.getCount() > 0)
				isExisted = true;

			cursor.close();
		}

		return isExisted;
	}

	public static void insert(Context c, int taskId) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("taskId", taskId);
		values.put("importDate", Calendar.getInstance().getTimeInMillis());
		// CONFLICT_IGNORE leaves an existing taskId row and its first importDate in place.
		db.insertWithOnConflict("table_noti_read", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public static boolean isRead(Context c, int taskId) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean isNotiRead = false;
		Cursor cur = db.query("table_noti_read", null, "taskId=" + taskId, null, null, null
				, null);
		if ((null != cur) && cur.moveToFirst()) {
			isNotiRead = true;
		}
		if (null != cur) cur.close();
		return isNotiRead;
	}

	public static int getVisibility(Context c, int taskId) {
		// Read notifications yield INVISIBLE and unread ones VISIBLE, so an unread marker shows
		// until insert records the task.
		return isRead(c, taskId) ? View.INVISIBLE : View.VISIBLE;
	}
}
