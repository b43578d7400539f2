/*
 * Stores the section tree in table_section as (sectionId, parentId, sectionName) rows and answers
 * name and parent lookups on it. New section lists are staged in a static list through resetQueue
 * and addQueue. processQueue then replaces the whole table in one transaction and empties the
 * list.
 */
package com.zalnodex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbSection {

	@Deprecated
	public static void insert(Context c, int parentId, int sectionId, String name) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("parentId", parentId);
		values.put("sectionId", sectionId);
		values.put("sectionName", name);
		// CONFLICT_REPLACE overwrites a row with the same sectionId and parentId, such as a
		// renamed section.
		db.insertWithOnConflict("table_section", null, values
				, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static boolean isParent(Context c, int parentId, int sectionId) {
		boolean isParent = false;
		try {
			DbHelper dbHelper = DbHelper.getInstance(c);

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cur = db.query("table_section", null
					, "parentId = "+parentId+" AND sectionId="+sectionId, null, null, null
					, null);
			if ((null != cur) && cur.moveToFirst()) {
				isParent = true;
			}
			if (null != cur) cur.close();
		} catch(Exception e) {
			isParent = false;
		}
		return isParent;
	}
	
	public static String getName(Context c, int sectionId) {
		// Returned when no row matches; if the query throws, the section id as text is returned
		// instead.
		String name = "-";
		try {
			DbHelper dbHelper = DbHelper.getInstance(c);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cur = db.query("table_section", new String[] {"sectionName"}
			, "sectionId=" + sectionId, null, null, null
			, null);
			if ((null != cur) && cur.moveToFirst()) {
				name = cur.getString(0);
			}
			if (null != cur) cur.close();
		} catch (Exception e) {
			name = String.valueOf(sectionId);
		}
		return name;
	}

	public static String getParentIdString(Context c, int sectionId) {
		return String.valueOf(getParentId(c, sectionId));
	}

	public static int getParentId(Context c, int sectionId) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int parentId = -1;
		Cursor cur = db.query("table_section", new String[] {"parentId"}
		, "sectionId=" + sectionId, null, null, null
		, "parentId");
		if ((null != cur) && cur.moveToFirst()) {
			parentId = cur.getInt(0);
		}
		if (null != cur) cur.close();
		return parentId;
	}

	/**
	 * Shared by all callers of the static queue methods and not tied to any Context.
	 */
	static List<ContentValues> queue;
	public static void resetQueue() {
		if (null == queue) {
			queue = new ArrayList<ContentValues>();
		}
		else if (!queue.isEmpty()) {
			queue.clear();
		}
	}

	public static void addQueue(int parentId, int sectionId, String name) {
		ContentValues values = new ContentValues();
		values.put("parentId", parentId);
		values.put("sectionId", sectionId);
		values.put("sectionName", name);
		if (null == queue) {
			queue = new ArrayList<ContentValues>();
		}
		queue.add(values);
	}

	public static void processQueue(Context c) {
		DbHelper dbHelper = DbHelper.getInstance(c);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		// Wiping the table first makes it equal to the queued rows, so an empty queue leaves no
		// sections. The queue must have been created by resetQueue or addQueue before this runs.
		db.delete("table_section", null, null);
		for (ContentValues values : queue) {
			db.insertWithOnConflict("table_section", null, values
				, SQLiteDatabase.CONFLICT_REPLACE);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		// Cleared only after the commit, so the next batch starts empty.
		queue.clear();
	}

}
