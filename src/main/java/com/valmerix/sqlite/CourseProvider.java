/*
 * Keeps offline course records in one SQLite table, courses, exposed through a content provider
 * under the authority com.valmerix.aptet. Code 100 addresses the whole table with the caller's
 * selection. Code 101 addresses rows whose course_id equals the last path segment, and insert
 * returns a URI of that form. Each call asks dbHelper for a database, and writes that change rows
 * notify the request URI, which query registers on its cursor.
 */
package com.valmerix.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CourseProvider extends ContentProvider {
    /**
     * Built in onCreate and shared by every call.
     */
    public CourseDbHelper dbHelper;

    /**
     * NO_MATCH makes unregistered URIs resolve to -1, which lands in each switch's default branch.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.valmerix.aptet", "courses", 100); // URI for the entire table
        // "*" accepts any segment; code 101 compares it verbatim with course_id.
        uriMatcher.addURI("com.valmerix.aptet", "courses/*", 101); // URI for a single item
    }

    /**
     * Creates the helper with the file name offline_courses.db and the number 4, and returns true
     * so the system treats the provider as loaded.
     */
    @Override
    public final boolean onCreate() {
        Log.e("appstart", " CourseDbHelper");
        dbHelper = new CourseDbHelper(getContext(), "offline_courses.db", null, 4);
        return true;
    }

    /**
     * Returns a cursor over courses. For code 101, the caller's selection and arguments are
     * replaced, so courses/C12 selects course_id = "C12" whatever the caller passed. Unknown URIs
     * throw IllegalArgumentException.
     */
    @Nullable
    @Override
    public final Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        SQLiteDatabase database = dbHelper.getReadableDatabase();

        Cursor cursor;

        int match = uriMatcher.match(uri);
        switch (match) {

            case 100:
                cursor = database.query("courses", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 101:
                selection = "course_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                cursor = database.query("courses", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            default:
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);

        }

        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Returns the dir type for the table and the item type for one course; any other URI throws
     * IllegalStateException.
     */
    @Nullable
    @Override
    public final String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)){
            case 100:
                return "vnd.android.cursor.dir/com.valmerix.aptet/courses";
            case 101:
                return "vnd.android.cursor.item/com.valmerix.aptet/courses";

            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + uriMatcher.match(uri));
        }
    }

    /**
     * Accepts only the table URI. course_id, course_string and course_date must all be present and
     * non-null, and other columns pass to SQLite as given.
     */
    @Nullable
    @Override
    public final Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {

        int match = uriMatcher.match(uri);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        long newRowId; // The newly inserted row id
        switch (match) {
            case 100:
                String courseId = values.getAsString("course_id");
                if (courseId == null) {
                    throw new IllegalArgumentException("Course requires a course id");
                }

                String courseString = values.getAsString("course_string");
                if (courseString == null) {
                    throw new IllegalArgumentException("Course requires data string");
                }

                String courseDate = values.getAsString("course_date");
                if (courseDate == null) {
                    throw new IllegalArgumentException("Course requires a date");
                }

                newRowId = database.insert("courses", null, values);
                // A -1 row id means SQLite refused the row, so null is returned and no one is
                // notified.
                if (newRowId == -1) {
                    Log.e("CourseProvider", "Failed to insert row for " + uri);
                    return null; // Return null if the insertion failed
                } else {
                    getContext().getContentResolver().notifyChange(uri, null);
                    // Appending course_id instead of the row id gives URIs such as courses/C12,
                    // which route to code 101.
                    return Uri.withAppendedPath(uri, courseId); // Return the new row's URI, keyed by course_id
                }

            default:
                throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }
    }

    /**
     * With code 100 and a null selection, every course is removed; code 101 removes the rows
     * matching the course_id segment. Observers hear only of non-zero counts.
     */
    @Override
    public final int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        int rowsDeleted;
        final int match = uriMatcher.match(uri);
        switch (match) {
            case 100:
                rowsDeleted = database.delete("courses", selection, selectionArgs);
                break;

            case 101:
                selection = "course_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                rowsDeleted = database.delete("courses", selection, selectionArgs);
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
     * Replaces the selection with course_id=? for code 101, then delegates to updateCourses.
     */
    @Override
    public final int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case 100:

                return updateCourses(uri, values, selection, selectionArgs);

            case 101:
                selection = "course_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                return updateCourses(uri, values, selection, selectionArgs);

            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
    }

    /**
     * Any of the three course columns may be left out, but an explicit null throws
     * IllegalArgumentException. Empty values return 0 before the database is requested, because
     * SQLiteDatabase.update rejects empty values.
     */
    public final int updateCourses(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        if (values.containsKey("course_id")) {
            String courseId = values.getAsString("course_id");
            if (courseId == null) {
                throw new IllegalArgumentException("Course requires a course id");
            }
        }

        if (values.containsKey("course_string")) {
            String courseString = values.getAsString("course_string");
            if (courseString == null) {
                throw new IllegalArgumentException("Course requires data string");
            }
        }

        if (values.containsKey("course_date")) {
            String courseDate = values.getAsString("course_date");
            if (courseDate == null) {
                throw new IllegalArgumentException("Course requires a date");
            }
        }


        if (values.size() == 0) {
            return 0;
        }

        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsUpdated = database.update("courses", values, selection, selectionArgs);
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }
}
