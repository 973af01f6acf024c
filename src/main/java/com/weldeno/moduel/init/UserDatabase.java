/*
 * Keeps recently used accounts in a SQLite table keyed by user id, storing name, password, auto
 * token, login type, count and a last-write timestamp. Reads return null when nothing is found or
 * on error, and writes log exceptions and swallow them. The timestamp, set on every insert and
 * update, orders the list newest first and decides which row is dropped when the table is full.
 */
package com.weldeno.moduel.init;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.weldeno.util.Logger;
import com.weldeno.internal.common.SourceEntry;

import java.util.ArrayList;
import java.util.List;

class UserDatabase extends SQLiteOpenHelper {

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_PWD = "pwd";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_AUTO_TOKEN = "auto_token";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_COUNT = "count";
    private static final String TABLE_NAME = "user_info";
    private static final int DB_VERSION = 1;

    final UserStore owner;

    public UserDatabase(UserStore dbUtil, Context context) {
        // The file name comes from UserStore, which passes a UserContext as the context, so that
        // wrapper decides where the file lives.
        super(context, UserStore.databaseFileName, null, DB_VERSION);
        this.owner = dbUtil;
    }

    /**
     * Returns the row for id, or null when it is absent or the query fails. Columns are read by
     * name, so the column order of select * does not matter.
     */
    public SourceEntry queryUser(String id) {
        SourceEntry res = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where id=?", new String[]{id});
                if (cursor != null && cursor.moveToNext()) {
                    SourceEntry entry = new SourceEntry();
                    entry.userId = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                    entry.userName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                    entry.password = cursor.getString(cursor.getColumnIndex(COLUMN_PWD));
                    entry.autoToken = cursor.getString(cursor.getColumnIndex(COLUMN_AUTO_TOKEN));
                    entry.count = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT));
                    entry.loginType = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
                    res = entry;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.e("db getUser:" + e.getMessage());
        }
        return res;
    }


    /**
     * 更新用户的信息
     */
    public void updateUser(SourceEntry sourceEntry) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Sets the date to now, which moves an updated account to the front of queryUserList
            // and makes it the last candidate for eviction. An unknown id updates no row. Null or
            // empty strings are stored as empty strings.
            db.execSQL("update " + TABLE_NAME + " set " + COLUMN_NAME + "=?," + COLUMN_AUTO_TOKEN + "=?,"
                    + COLUMN_DATE + "=?," + COLUMN_PWD + "=?," + COLUMN_TYPE + "=?," + COLUMN_COUNT + "=?"
                    + " where " + COLUMN_ID + "=?",
                    new Object[]{emptyIfNull(sourceEntry.userName), emptyIfNull(sourceEntry.autoToken),
                            String.valueOf(System.currentTimeMillis()), emptyIfNull(sourceEntry.password),
                            String.valueOf(sourceEntry.loginType), String.valueOf(sourceEntry.count),
                            sourceEntry.userId});
        } catch (Exception e) {
            Logger.e("db updateUser:" + e.getMessage());
        }
    }

    /**
     * Returns up to maxUsers entries, newest first. It returns null rather than an empty list when
     * the table has no rows or the query fails.
     */
    public List<SourceEntry> queryUserList() {
        List<SourceEntry> res = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                // Dates are millisecond strings compared as text, which matches numeric order
                // while they have the same number of digits.
                Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by " + COLUMN_DATE + " desc limit " + UserStore.maxUsers, null);
                while (cursor != null && cursor.moveToNext()) {
                    SourceEntry entry = new SourceEntry();
                    entry.userName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                    entry.userId = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                    entry.password = cursor.getString(cursor.getColumnIndex(COLUMN_PWD));
                    entry.autoToken = cursor.getString(cursor.getColumnIndex(COLUMN_AUTO_TOKEN));
                    entry.count = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT));
                    entry.loginType = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
                    if (res == null) {
                        res = new ArrayList<SourceEntry>();
                    }
                    res.add(entry);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.e("db getUserList:" + e.getMessage());
        }
        return res;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.i("UserDB onCreate");
        StringBuilder stringBuilder = new StringBuilder();
        // id is the primary key, so a second insert of the same id would fail; insertUser checks
        // for an existing row first.
        stringBuilder.append("create table " + TABLE_NAME + " (")
                .append(COLUMN_ID + " text primary key,")
                .append(COLUMN_NAME + " text,")
                .append(COLUMN_PWD + " text,")
                .append(COLUMN_DATE + " text,")
                .append(COLUMN_TYPE + " int,")
                .append(COLUMN_COUNT + " int,")
                .append(COLUMN_AUTO_TOKEN + " text)");
        String sql = stringBuilder.toString();
        db.execSQL(sql);
        Logger.i("UserDB onCreate over");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Deleting an unknown id removes nothing and raises no error.
     */
    public synchronized void deleteUser(String id) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{id});
        } catch (Exception e) {
            Logger.e("db deleteUser:" + e.getMessage());
        }
    }

    /**
     * Does nothing if the id already exists, leaving that row and its date unchanged; updateUser
     * is the way to change it. Otherwise it evicts before inserting, so with 10 rows present the
     * table holds 10 rows again afterwards.
     */
    public synchronized void insertUser(SourceEntry userInfo) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            String id = userInfo.userId;
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_ID + " = ?", new String[]{id});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                cursor.close();
                return;
            }
            if (cursor != null) {
                cursor.close();
            }

            // at most 10 users are kept: the oldest one is dropped first
            Cursor cursorCount = db.rawQuery("select * from " + TABLE_NAME, null);
            // moveToFirst is false on an empty table, so eviction is skipped until the row count
            // reaches maxUsers. The subquery removes the row with the smallest date text.
            if (cursorCount != null && cursorCount.moveToFirst() && cursorCount.getCount() >= UserStore.maxUsers) {
                db.execSQL("delete from " + TABLE_NAME + " where " + COLUMN_ID + " = (select " + COLUMN_ID + " from " + TABLE_NAME + " order by " + COLUMN_DATE + " asc limit 1)");
            }
            if (cursorCount != null) {
                cursorCount.close();
            }
            db.execSQL("insert into " + TABLE_NAME + "(" + COLUMN_ID + "," + COLUMN_NAME + "," + COLUMN_PWD + "," + COLUMN_AUTO_TOKEN + "," + COLUMN_DATE + "," + COLUMN_COUNT + "," + COLUMN_TYPE + ") values (?,?,?,?,?,?,?)",
                    new Object[]{id, emptyIfNull(userInfo.userName), emptyIfNull(userInfo.password), emptyIfNull(userInfo.autoToken),
                            String.valueOf(System.currentTimeMillis()), String.valueOf(userInfo.count), String.valueOf(userInfo.loginType)});
        } catch (Exception e) {
            Logger.e("db insertUser:" + e.getMessage());
        }
    }

    /**
     * Maps null and empty strings alike to "", so these text columns never receive SQL NULL
     * through this path.
     */
    private String emptyIfNull(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * Opens the writable database only to close it; any failure is logged.
     */
    @Override
    public void close() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
            Logger.e("db close:" + e.getMessage());
        }

    }
}
