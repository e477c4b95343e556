/*
 * Passes its three table definitions to CacheDbHelper, which creates each one on first open and
 * drops and recreates them all on upgrade. The file name, cursor factory and version come from the
 * caller.
 */
package com.valmerix.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database of ActivityFeedProvider: offline_feed, offline_doc_video and offline_question.
 */
public class ActivityFeedDbHelper extends CacheDbHelper {

    public ActivityFeedDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version,
                "offline_feed (_id INTEGER PRIMARY KEY, feed_data TEXT)",
                "offline_doc_video (_id INTEGER PRIMARY KEY, doc_video_data TEXT)",
                "offline_question (_id INTEGER PRIMARY KEY, question_data TEXT)");
    }
}
