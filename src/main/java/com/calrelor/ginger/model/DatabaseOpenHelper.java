/*
 * Subclasses DaoMaster.OpenHelper with an empty onUpgrade, so opening a database with an older
 * schema version runs no migration steps here.
 */
package com.calrelor.ginger.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.dao.DaoMaster;

/**
 * 数据库升级时不做任何处理
 */

public class DatabaseOpenHelper extends DaoMaster.OpenHelper {

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
