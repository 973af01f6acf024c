/*
 * Keeps a single report table of id, json and flag in a version 1 database, which opens on the
 * first insert or delete, on the calling thread.
 */
package com.xiaoaosdk.comm;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Reports waiting to reach the stats server: inserted before the post, deleted once it answers.
 */
public class XoDbHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "report";

	public XoDbHelper(Context context) {
		super(context, "xo_report.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE_NAME + " (id integer primary key autoincrement, json text, flag text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Both writers are synchronized on this helper, so calls from different threads run one at a
	 * time.
	 */
	public synchronized void insert(String json, String flag) {
		ContentValues values = new ContentValues();
		values.put("json", json);
		values.put("flag", flag);
		getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	public synchronized void deleteJson(String json) {
		// Deletes by matching json alone, so all rows with that text go at once, whatever their
		// flag.
		getWritableDatabase().delete(TABLE_NAME, "json=?", new String[]{json});
	}
}
