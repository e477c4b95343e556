package com.valmerix.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database of CourseProvider: the courses table, keyed by a UNIQUE course_id.
 */
public class CourseDbHelper extends CacheDbHelper {

    public CourseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version,
                "courses (_id INTEGER PRIMARY KEY, course_id TEXT UNIQUE, course_string TEXT, course_date TEXT)");
    }
}
