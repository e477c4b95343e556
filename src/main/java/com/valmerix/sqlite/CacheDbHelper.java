package com.valmerix.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A database of the offline cache, made from its table definitions. The rows are a copy of what
 * the server sends, so an upgrade drops and recreates the tables.
 */
abstract class CacheDbHelper extends SQLiteOpenHelper {
    private final String[] tables;

    CacheDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String... tables) {
        super(context, name, factory, version);
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : tables) {
            db.execSQL("CREATE TABLE " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
        }
        onCreate(db);
    }
}
