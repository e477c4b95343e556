/*
 * Exposes three SQLite tables, offline_feed, offline_doc_video and offline_question, through a
 * content provider under the authority com.valmerix.aptetactivity_feed. Every request turns its
 * URI into a code with the static uriMatcher. The hundreds digit picks the table, and codes ending
 * in 1 address one row by the numeric _id in the last path segment. query, delete and update
 * rewrite the selection for those item codes, while insert accepts only table codes. Each method
 * asks dbHelper for a database per call, and writes that change rows notify observers of the
 * request URI.
 */
package com.valmerix.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityFeedProvider extends ContentProvider {
    /**
     * Built in onCreate and shared by every request; each method asks it for a database when it
     * runs instead of holding one.
     */
    public ActivityFeedDbHelper dbHelper;

    /**
     * Static routes filled once by the block below; NO_MATCH makes an unregistered URI resolve to
     * -1, which each switch sends to its default branch.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Codes pair as N00 for a whole table and N01 for one row, and the 100, 300 and 500
        // families map to offline_feed, offline_doc_video and offline_question in every method.
        uriMatcher.addURI("com.valmerix.aptetactivity_feed", "activity_feed_offline", 100); // URI for the entire table
        // "*" accepts any text segment, but each 101 branch reads it with ContentUris.parseId,
        // which parses it as a long, so a non-numeric segment ends in a NumberFormatException.
        uriMatcher.addURI("com.valmerix.aptetactivity_feed", "activity_feed_offline/*", 101); // URI for a single item

        uriMatcher.addURI("com.valmerix.aptetactivity_feed", "timeline_doc_video", 300); // URI for the entire table
        // "#" matches only a segment of digits, so timeline_doc_video/abc resolves to NO_MATCH
        // rather than 301.
        uriMatcher.addURI("com.valmerix.aptetactivity_feed", "timeline_doc_video/#", 301); // URI for a single item

        uriMatcher.addURI("com.valmerix.aptetactivity_feed", "timeline_question", 500); // URI for the entire table
        uriMatcher.addURI("com.valmerix.aptetactivity_feed", "timeline_question/#", 501); // URI for a single item
    }

    /**
     * Runs once when the system loads the provider; it only builds the helper, and returning true
     * reports a successful load.
     */
    @Override
    public final boolean onCreate() {
        Log.e("appstart", " ActivityFeedDbHelper");
        dbHelper = new ActivityFeedDbHelper(getContext(), "saved_activity_feed.db", null, 3);
        return true;
    }

    /**
     * Returns a cursor over the table picked by the code. Table codes hand the caller's selection
     * and arguments to SQLite unchanged. Item codes discard them and bind _id=? to the parsed id,
     * so .../timeline_question/42 reads offline_question where _id = "42". Projection and
     * sortOrder pass through in every case, and an unmatched URI throws IllegalArgumentException
     * before any cursor exists.
     */
    @Nullable
    @Override
    public final Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        SQLiteDatabase database = dbHelper.getReadableDatabase();

        Cursor cursor;

        int match = uriMatcher.match(uri);
        switch (match) {

            case 100:
                cursor = database.query("offline_feed", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 101:
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                cursor = database.query("offline_feed", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 300:
                cursor = database.query("offline_doc_video", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 301:
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                cursor = database.query("offline_doc_video", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 500:
                cursor = database.query("offline_question", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 501:
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                cursor = database.query("offline_question", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            default:
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);

        }

        // Ties the cursor to the request URI, so a later notifyChange for it from insert, delete
        // or update marks the cursor's data as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Returns a dir MIME type for the table codes and an item type for the item codes, each naming
     * the authority and path. An unmatched URI throws IllegalStateException here, and the message
     * calls match again to show the code, -1.
     */
    @Nullable
    @Override
    public final String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)){
            case 100:
                return "vnd.android.cursor.dir/com.valmerix.aptetactivity_feed/activity_feed_offline";
            case 101:
                return "vnd.android.cursor.item/com.valmerix.aptetactivity_feed/activity_feed_offline";

            case 300:
                return "vnd.android.cursor.dir/com.valmerix.aptetactivity_feed/timeline_doc_video";
            case 301:
                return "vnd.android.cursor.item/com.valmerix.aptetactivity_feed/timeline_doc_video";

            case 500:
                return "vnd.android.cursor.dir/com.valmerix.aptetactivity_feed/timeline_question";
            case 501:
                return "vnd.android.cursor.item/com.valmerix.aptetactivity_feed/timeline_question";

            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + uriMatcher.match(uri));
        }
    }

    /**
     * Inserts one row for a table code and returns a URI built from the new SQLite row id. For
     * example, row 7 inserted at .../activity_feed_offline gives .../activity_feed_offline/7,
     * which routes back to code 101. Item codes and unknown URIs throw IllegalArgumentException,
     * and columns other than the checked one go to SQLite as given.
     */
    @Nullable
    @Override
    public final Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {

        int match = uriMatcher.match(uri);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        long newRowId;
        switch (match) {
            case 100:
                String data = values.getAsString("feed_data");
                // getAsString yields null both for a missing key and for a stored null, so both
                // are rejected.
                if (data == null) {
                    throw new IllegalArgumentException("feed requires data");
                }

                newRowId = database.insert("offline_feed", null, values);
                // SQLiteDatabase.insert reports a failed write by returning -1 instead of
                // throwing; that case is logged, returns null and notifies no one.
                if (newRowId == -1) {
                    Log.e("ActivityFeedProvider", "Failed to insert row for " + uri);
                    return null;
                } else {
                    getContext().getContentResolver().notifyChange(uri, null);
                    return ContentUris.withAppendedId(uri, newRowId);
                }

            case 300:
                String docData = values.getAsString("doc_video_data");
                if (docData == null) {
                    throw new IllegalArgumentException("timeline requires data");
                }

                newRowId = database.insert("offline_doc_video", null, values);
                if (newRowId == -1) {
                    Log.e("ActivityFeedProvider", "Failed to insert row for " + uri);
                    return null;
                } else {
                    getContext().getContentResolver().notifyChange(uri, null);
                    return ContentUris.withAppendedId(uri, newRowId);
                }

            case 500:
                String quesData = values.getAsString("question_data");
                if (quesData == null) {
                    throw new IllegalArgumentException("timeline requires data");
                }

                newRowId = database.insert("offline_question", null, values);
                if (newRowId == -1) {
                    Log.e("ActivityFeedProvider", "Failed to insert row for " + uri);
                    return null;
                } else {
                    getContext().getContentResolver().notifyChange(uri, null);
                    return ContentUris.withAppendedId(uri, newRowId);
                }

            default:
                throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }
    }

    /**
     * Returns the number of rows removed. Table codes pass the caller's selection through, so a
     * null selection empties that table. Item codes bind _id=? to the id from the path.
     */
    @Override
    public final int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        int rowsDeleted;
        final int match = uriMatcher.match(uri);
        switch (match) {
            case 100:
                rowsDeleted = database.delete("offline_feed", selection, selectionArgs);
                break;

            case 101:
                selection = "_id=?";
                // parseId gives a long, and String.valueOf turns it back into text for the bound
                // argument, so /activity_feed_offline/12 binds "12".
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                rowsDeleted = database.delete("offline_feed", selection, selectionArgs);
                break;

            case 300:
                rowsDeleted = database.delete("offline_doc_video", selection, selectionArgs);
                break;

            case 301:
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                rowsDeleted = database.delete("offline_doc_video", selection, selectionArgs);
                break;

            case 500:
                rowsDeleted = database.delete("offline_question", selection, selectionArgs);
                break;

            case 501:
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                rowsDeleted = database.delete("offline_question", selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Deletion is not supported for " + uri);
        }

        // Observers are told only when a row actually went, so deleting an absent id sends
        // nothing.
        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsDeleted;
    }

    /**
     * For item codes, replaces the selection with _id=? first, then hands off to the table's
     * helper, which validates, writes, notifies and returns the count.
     */
    @Override
    public final int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case 100:

                return updateFeed(uri, values, selection, selectionArgs);

            case 101:
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                return updateFeed(uri, values, selection, selectionArgs);

            case 300:

                return updateDocVideo(uri, values, selection, selectionArgs);

            case 301:
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                return updateDocVideo(uri, values, selection, selectionArgs);

            case 500:

                return updateQuestion(uri, values, selection, selectionArgs);

            case 501:
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                return updateQuestion(uri, values, selection, selectionArgs);

            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
    }

    /**
     * Updates matching offline_feed rows and returns the count. Unlike insert, feed_data may be
     * left out; only an explicit null for it is rejected.
     */
    public final int updateFeed(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        if (values.containsKey("feed_data")) {
            String feedData = values.getAsString("feed_data");
            if (feedData == null) {
                throw new IllegalArgumentException("offline feed requires data");
            }
        }

        // Empty values return 0 without requesting the database, because SQLiteDatabase.update
        // throws on empty values.
        if (values.size() == 0) {
            return 0;
        }

        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsUpdated = database.update("offline_feed", values, selection, selectionArgs);
        // A null selection updates every row in the table, and observers hear only of a non-zero
        // count.
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }

    /**
     * Same steps as updateFeed against offline_doc_video, with doc_video_data as the column that
     * may not be set to null.
     */
    public final int updateDocVideo(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        if (values.containsKey("doc_video_data")) {
            String docVideoData = values.getAsString("doc_video_data");
            if (docVideoData == null) {
                throw new IllegalArgumentException("offline feed requires data");
            }
        }

        if (values.size() == 0) {
            return 0;
        }

        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsUpdated = database.update("offline_doc_video", values, selection, selectionArgs);
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }

    /**
     * Same steps against offline_question, guarding question_data the same way.
     */
    public final int updateQuestion(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        if (values.containsKey("question_data")) {
            String questionData = values.getAsString("question_data");
            if (questionData == null) {
                throw new IllegalArgumentException("offline feed requires data");
            }
        }

        if (values.size() == 0) {
            return 0;
        }

        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsUpdated = database.update("offline_question", values, selection, selectionArgs);
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }
}
