/*
 * Serves three SQLite tables, offline_content, offline_discuss_list and offline_question_list,
 * through a content provider under the authority com.valmerix.aptetcontent_page. The static
 * uriMatcher turns each URI into a code whose hundreds digit picks the table. Table codes pass the
 * caller's selection through, while item codes replace it with an equality test on a key column
 * filled from the last path segment. That key is _id (202) or content_id (201) for content pages,
 * list_name (402) for discussions and post_id (601) for questions. insert returns a URI ending in
 * such a key, so it routes back to an item code, and writes that change rows notify the request
 * URI that query registers on its cursors.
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

public class ContentPageProvider extends ContentProvider {
    /**
     * Built in onCreate and shared by every request; each method asks it for a database when it
     * runs.
     */
    public ContentPageDbHelper dbHelper;

    /**
     * Codes in the 200s map to offline_content, the 400s to offline_discuss_list and the 600s to
     * offline_question_list. NO_MATCH yields -1, which each switch sends to its default branch.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.valmerix.aptetcontent_page", "content_page_offline", 200); // URI for the table
        // The first pattern that matches wins, so "#" is registered before "*": a numeric segment,
        // such as the one insert appends, resolves to 202 (_id) and any other to 201 (content_id).
        uriMatcher.addURI("com.valmerix.aptetcontent_page", "content_page_offline/#", 202); // URI for a single item
        uriMatcher.addURI("com.valmerix.aptetcontent_page", "content_page_offline/*", 201); // URI for a single item

        uriMatcher.addURI("com.valmerix.aptetcontent_page", "discuss_offline", 400); // URI for the table
        // No "#" route exists for discussions, so 402 takes any segment, digits included, as a
        // list_name value.
        uriMatcher.addURI("com.valmerix.aptetcontent_page", "discuss_offline/*", 402); // URI for a single item

        uriMatcher.addURI("com.valmerix.aptetcontent_page", "questions_offline", 600); // URI for the table
        // Like 402, 601 takes the whole segment as text and compares it with post_id.
        uriMatcher.addURI("com.valmerix.aptetcontent_page", "questions_offline/*", 601); // URI for a single item
    }

    /**
     * Runs once when the provider loads; it only builds the helper from the context and reports
     * success by returning true.
     */
    @Override
    public final boolean onCreate() {
        Log.e("appstart", " ContentPageDbHelper");
        dbHelper = new ContentPageDbHelper(getContext());
        return true;
    }

    /**
     * Returns a cursor over the table picked by the code, with projection and sortOrder passed
     * through. Item codes discard the caller's selection and arguments and bind the last segment
     * as text. For example, content_page_offline/abc reads offline_content where content_id =
     * "abc", and content_page_offline/15 reads where _id = "15".
     */
    @Nullable
    @Override
    public final Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        SQLiteDatabase database = dbHelper.getReadableDatabase();

        Cursor cursor;

        int match = uriMatcher.match(uri);
        switch (match) {
            case 200:
                cursor = database.query("offline_content", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 201:
                selection = "content_id=?";
                // getLastPathSegment returns the decoded segment, so an encoded a%20b is compared
                // as "a b".
                selectionArgs = new String[]{uri.getLastPathSegment()};
                cursor = database.query("offline_content", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 202:
                selection = "_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                cursor = database.query("offline_content", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 600:
                cursor = database.query("offline_question_list", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 601:
                selection = "post_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                cursor = database.query("offline_question_list", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 400:
                cursor = database.query("offline_discuss_list", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 402:
                selection = "list_name=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                cursor = database.query("offline_discuss_list", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            default:
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);
        }

        // Register for change notifications on the queried URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Codes 201 and 202 share the item type because both address one offline_content row, by
     * content_id or by _id. Unmatched URIs throw IllegalStateException, and the message reports
     * the second match result, -1.
     */
    @Nullable
    @Override
    public final String getType(@NonNull Uri uri) {
        int match = uriMatcher.match(uri);
        switch (match) {
            case 200:
                return "vnd.android.cursor.dir/com.valmerix.aptetcontent_page/content_page_offline";
            case 201:
            case 202:
                return "vnd.android.cursor.item/com.valmerix.aptetcontent_page/content_page_offline";

            case 400:
                return "vnd.android.cursor.dir/com.valmerix.aptetcontent_page/discuss_offline";
            case 402:
                return "vnd.android.cursor.item/com.valmerix.aptetcontent_page/discuss_offline";

            case 600:
                return "vnd.android.cursor.dir/com.valmerix.aptetcontent_page/questions_offline";
            case 601:
                return "vnd.android.cursor.item/com.valmerix.aptetcontent_page/questions_offline";

            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + uriMatcher.match(uri));
        }
    }

    /**
     * Inserts for codes 200, 600 or 400, and each requires its key and data columns to be
     * non-null. Item codes and unknown URIs throw IllegalArgumentException. The returned URI
     * differs by table. Content pages append the SQLite row id, so row 9 gives
     * content_page_offline/9 and routes to 202. Questions and lists append their post_id or
     * list_name value and route to 601 or 402.
     */
    @Nullable
    @Override
    public final Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {

        int match = uriMatcher.match(uri);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        long newRowId; // The newly inserted row id
        switch (match) {
            case 200:
                Log.e("deeplink" + match, "_____");
                // getAsString converts non-string values, so a numeric content_id of 3 is checked
                // and later usable as "3".
                String contentId = values.getAsString("content_id");
                if (contentId == null) {
                    throw new IllegalArgumentException("Content requires a content id");
                }

                String contentPageData = values.getAsString("content_page_data");
                if (contentPageData == null) {
                    throw new IllegalArgumentException("Content requires data");
                }

                newRowId = database.insert("offline_content", null, values);
                // -1 is how SQLiteDatabase.insert signals a refused row; the method logs it,
                // returns null and sends no notification.
                if (newRowId == -1) {
                    Log.e("ContentPageProvider", "Failed to insert row for " + uri);
                    return null; // Return null if the insertion failed
                } else {
                    getContext().getContentResolver().notifyChange(uri, null);
                    return ContentUris.withAppendedId(uri, newRowId); // Return the new row's URI
                }

            case 600:
                String postId = values.getAsString("post_id");
                if (postId == null) {
                    throw new IllegalArgumentException("Question requires a post id.");
                }

                String data = values.getAsString("post_data");
                if (data == null) {
                    throw new IllegalArgumentException("Question requires post data");
                }

                newRowId = database.insert("offline_question_list", null, values);
                if (newRowId == -1) {
                    Log.e("ContentPageProvider", "Failed to insert row for " + uri);
                    return null; // Return null if the insertion failed
                } else {
                    getContext().getContentResolver().notifyChange(uri, null);
                    // A later query on this URI selects by post_id, so it returns every row
                    // holding that value.
                    return Uri.withAppendedPath(uri, postId); // Return the new row's URI, keyed by post_id
                }

            case 400:
                String listName = values.getAsString("list_name");
                if (listName == null) {
                    throw new IllegalArgumentException("Content requires a guid");
                }

                String listData = values.getAsString("list_data");
                if (listData == null) {
                    throw new IllegalArgumentException("Content requires this field");
                }

                newRowId = database.insert("offline_discuss_list", null, values);
                if (newRowId == -1) {
                    Log.e("ContentPageProvider", "Failed to insert row for " + uri);
                    return null; // Return null if the insertion failed
                } else {
                    getContext().getContentResolver().notifyChange(uri, null);
                    // As with questions, this URI is keyed by the list_name value, not by the row
                    // id.
                    return Uri.withAppendedPath(uri, listName); // Return the new row's URI, keyed by list_name
                }

            default:
                throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }
    }

    /**
     * Returns the number of rows removed. With a table code and a null selection, the whole table
     * is emptied. Item codes bind the last segment to content_id, _id, post_id or list_name.
     * Observers are notified only when the count is non-zero.
     */
    @Override
    public final int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        int rowsDeleted;
        final int match = uriMatcher.match(uri);
        switch (match) {
            case 200:
                rowsDeleted = database.delete("offline_content", selection, selectionArgs);
                break;
            case 201:
                selection = "content_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                rowsDeleted = database.delete("offline_content", selection, selectionArgs);
                break;
            case 202:
                selection = "_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                rowsDeleted = database.delete("offline_content", selection, selectionArgs);
                break;

            case 600:
                rowsDeleted = database.delete("offline_question_list", selection, selectionArgs);
                break;
            case 601:
                selection = "post_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                rowsDeleted = database.delete("offline_question_list", selection, selectionArgs);
                break;

            case 400:
                rowsDeleted = database.delete("offline_discuss_list", selection, selectionArgs);
                break;
            case 402:
                selection = "list_name=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                rowsDeleted = database.delete("offline_discuss_list", selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Deletion is not supported for " + uri);
        }

        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsDeleted;
    }


    /**
     * Rewrites the selection for item codes exactly as query and delete do, then hands off to the
     * table's helper, which returns the updated count.
     */
    @Override
    public final int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case 200:
                return updateContent(uri, values, selection, selectionArgs);
            case 201:
                selection = "content_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                return updateContent(uri, values, selection, selectionArgs);
            case 202:
                selection = "_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                return updateContent(uri, values, selection, selectionArgs);

            case 600:
                return updateQuestionList(uri, values, selection, selectionArgs);
            case 601:
                selection = "post_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                return updateQuestionList(uri, values, selection, selectionArgs);

            case 400:
                return updateDiscussList(uri, values, selection, selectionArgs);

            case 402:
                selection = "list_name=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                return updateDiscussList(uri, values, selection, selectionArgs);

            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
    }

    /**
     * Updates offline_content rows that match the selection. content_id and content_page_data may
     * be left out, but an explicit null for either throws IllegalArgumentException.
     */
    public final int updateContent(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        if (values.containsKey("content_id")) {
            String contentId = values.getAsString("content_id");
            if (contentId == null) {
                throw new IllegalArgumentException("Content requires a guid");
            }
        }

        if (values.containsKey("content_page_data")) {
            String contentString = values.getAsString("content_page_data");
            if (contentString == null) {
                throw new IllegalArgumentException("Content requires this field");
            }
        }

        // Empty values return 0 before the database is requested, because SQLiteDatabase.update
        // throws on empty values.
        if (values.size() == 0) {
            return 0;
        }

        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        // With a null selection, every row in offline_content is updated; with code 202, _id =
        // segment limits the update to that row.
        int rowsUpdated = database.update("offline_content", values, selection, selectionArgs);
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }

    /**
     * Same checks as updateContent, applied to post_id and post_data, then the update runs against
     * offline_question_list.
     */
    public final int updateQuestionList(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        if (values.containsKey("post_id")) {
            String postId = values.getAsString("post_id");
            if (postId == null) {
                throw new IllegalArgumentException("question requires a post id");
            }
        }

        if (values.containsKey("post_data")) {
            String postData = values.getAsString("post_data");
            if (postData == null) {
                throw new IllegalArgumentException("question requires post data");
            }
        }

        if (values.size() == 0) {
            return 0;
        }

        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsUpdated = database.update("offline_question_list", values, selection, selectionArgs);
        // The getContext null check only skips the notification; the write has already happened,
        // and the count is returned either way.
        if (rowsUpdated != 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }

    /**
     * Same pattern for offline_discuss_list, rejecting an explicit null for list_name or
     * list_data.
     */
    public final int updateDiscussList(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        if (values.containsKey("list_name")) {
            String listName = values.getAsString("list_name");
            if (listName == null) {
                throw new IllegalArgumentException("list requires a name");
            }
        }

        if (values.containsKey("list_data")) {
            String listData = values.getAsString("list_data");
            if (listData == null) {
                throw new IllegalArgumentException("list requires data");
            }
        }

        if (values.size() == 0) {
            return 0;
        }

        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsUpdated = database.update("offline_discuss_list", values, selection, selectionArgs);
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }
}
