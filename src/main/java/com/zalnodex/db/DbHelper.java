/*
 * Creates and upgrades the one SQLite database behind the Db* classes, which reach it through
 * getInstance. onCreate builds six tables: section names, update times, cached news, read
 * articles, favorites and read notifications. onUpgrade brings a version 1 database up to the same
 * set.
 */
package com.zalnodex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "nextmediaplus.db";
	private static final String classTag = "DbHelper";
	/**
	 * Set lazily by getInstance; the helper keeps the context of the first caller.
	 */
	static DbHelper instance;

	private DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// tables for features
		String sql = "CREATE TABLE table_section("
				+ " sectionId INTEGER, parentId INTEGER, sectionName STRING, PRIMARY KEY(sectionId, parentId));";
		db.execSQL(sql);

		// ON CONFLICT REPLACE keeps one row per typeId and sectionId, so a repeated insert
		// overwrites the stored dates.
		sql = "CREATE TABLE table_last_updated("
				+ " typeId INTEGER, sectionId INTEGER, updateDate INTEGER, localUpdateDate INTEGER, UNIQUE(typeId, sectionId) ON CONFLICT REPLACE);";
		db.execSQL(sql);

		sql = "CREATE TABLE table_news("
				+ " typeId INTEGER, issueId INTEGER, sectionId INTEGER, articleId INTEGER, content STRING);";
		db.execSQL(sql);

		sql = "CREATE TABLE table_news_read( articleId INTEGER UNIQUE, importDate INTEGER);";
		db.execSQL(sql);

		sql = "CREATE TABLE table_news_favorite( articleId INTEGER UNIQUE, content STRING, importDate INTEGER);";
		db.execSQL(sql);

		sql = "CREATE TABLE table_noti_read( taskId INTEGER UNIQUE, importDate INTEGER);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		if (newVer < oldVer) {
			Log.e("SuddenPlus", classTag + ": onUpgrade() @ wrong DB");
			int i = 10 / 0;
		}

		// Version 1 lacks table_noti_read, which onCreate makes for new installs; creating it here
		// leaves upgraded and new databases with the same tables.
		switch (oldVer) {
			case 1: {
				String sql = "CREATE TABLE table_noti_read( taskId INTEGER UNIQUE, importDate INTEGER);";
				db.execSQL(sql);
			}
			default:
		}

	}

	/**
	 * Synchronized so that concurrent first calls still create just one helper.
	 */
	public synchronized static DbHelper getInstance(Context context)
	{
		if (null == instance) {
			instance = new DbHelper(context);
		}

		return instance;
	}

}
