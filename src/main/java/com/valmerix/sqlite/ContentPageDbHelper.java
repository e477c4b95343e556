package com.valmerix.sqlite;

import android.content.Context;

/**
 * Database of ContentPageProvider. Each table's key column is UNIQUE, so a second insert of the
 * same key fails and the provider returns null.
 */
public class ContentPageDbHelper extends CacheDbHelper {

    public ContentPageDbHelper(Context context) {
        super(context, "offline_content_page.db", null, 1,
                "offline_content (_id INTEGER PRIMARY KEY, content_id TEXT UNIQUE, content_page_data TEXT)",
                "offline_discuss_list (_id INTEGER PRIMARY KEY, list_name TEXT UNIQUE, list_data TEXT)",
                "offline_question_list (_id INTEGER PRIMARY KEY, post_id TEXT UNIQUE, post_data TEXT)");
    }
}
