/*
 * Wraps a context so the user database file is resolved and opened through it. getDatabasePath
 * creates the parent directory when it is missing, and both openOrCreateDatabase overloads open
 * the file at that path directly through SQLiteDatabase.
 */
package com.weldeno.moduel.init;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.weldeno.util.Logger;

import java.io.File;

class UserContext extends ContextWrapper {
    final UserStore owner;
    /**
     * Per-instance lock that serializes path lookup and directory creation when several threads
     * reach the same wrapper.
     */
    private Object lock = new Object();

    public UserContext(UserStore dbUtil, Context base) {
        super(base);
        this.owner = dbUtil;
    }

    @Override
    public File getDatabasePath(String name) {
        synchronized (lock) {
            File result = super.getDatabasePath(name);
            if (!result.getParentFile().exists()) {
                result.getParentFile().mkdirs();
            }
            Logger.i("getDatabasePath noPermission or sd cannot write:" + result.getAbsolutePath());
            return result;
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
