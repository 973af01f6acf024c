/*
 * Provides static entry points for the account database. Each call builds a fresh store over a
 * UserContext, performs one operation through UserDatabase, and closes the database before
 * returning. No connection is kept between calls, so callers need no setup or teardown, at the
 * cost of opening the file on every call.
 */
package com.weldeno.moduel.init;

import android.content.Context;

import com.weldeno.internal.common.SourceEntry;

import java.util.List;

public class UserStore {
    private UserDatabase dbHelper;
    /**
     * The name UserDatabase opens, resolved to a path through UserContext.
     */
    static final String databaseFileName = "us_db.dat";
    private static final String dbFileSuffix = ".com.weldeno.db";
    /**
     * Caps both the stored rows (older rows are evicted on insert) and the number of rows the list
     * query returns.
     */
    static final int maxUsers = 10;
    public static void insertUser(Context context, SourceEntry userInfo) {
        UserStore dbUtil = new UserStore(context);
        dbUtil.insertUser(userInfo);
        dbUtil.closeDb();
    }

    public static SourceEntry getUser(Context context, String id) {
        UserStore dbUtil = new UserStore(context);
        SourceEntry user = dbUtil.getUser(id);
        dbUtil.closeDb();
        return user;
    }

    public static List<SourceEntry> getUserList(Context context) {
        UserStore dbUtil = new UserStore(context);
        List<SourceEntry> user = dbUtil.getUserList();
        dbUtil.closeDb();
        return user;
    }

    public static void deleteUser(Context context, String id) {
        UserStore dbUtil = new UserStore(context);
        dbUtil.deleteUser(id);
        dbUtil.closeDb();
    }

    public static void updateUser(Context context, SourceEntry sourceEntry) {
        UserStore dbUtil = new UserStore(context);
        dbUtil.updateUser(sourceEntry);
        dbUtil.closeDb();
    }

    /**
     * The constructor is private, so the static helpers are the only way to get a store, and each
     * of them pairs the open with a close.
     */
    private UserStore(Context context) {
        UserContext dbContext = new UserContext(this, context);
        dbHelper = new UserDatabase(this, dbContext);
    }

    private void updateUser(SourceEntry sourceEntry) {
        dbHelper.updateUser(sourceEntry);
    }

    private void insertUser(SourceEntry userInfo) {
        dbHelper.insertUser(userInfo);
    }

    private SourceEntry getUser(String id) {
        return dbHelper.queryUser(id);
    }

    private List<SourceEntry> getUserList() {
        return dbHelper.queryUserList();
    }

    private void deleteUser(String id) {
        dbHelper.deleteUser(id);
    }

    private void closeDb() {
        dbHelper.close();
    }
}
