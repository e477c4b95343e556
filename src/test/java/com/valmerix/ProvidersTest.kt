/*
 * Exercises the app's content providers through the application ContentResolver under Robolectric.
 * It runs a full insert, read, update and delete cycle on each table, checks the writes the
 * providers refuse, and checks the question list's MIME types and change notification. Each round
 * trip leaves its table empty, so one test may run several round trips on the same table.
 */
package com.valmerix

import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProvidersTest {
    private val resolver = RuntimeEnvironment.getApplication().contentResolver

    private fun table(authority: String, path: String) = Uri.parse("content://$authority/$path")

    /**
     * Each pair becomes a string column value. A later pair with the same key overwrites an
     * earlier one.
     */
    private fun values(vararg pairs: Pair<String, String>) = ContentValues().apply { pairs.forEach { put(it.first, it.second) } }

    /**
     * Returns the column's value for every row in cursor order. The !! fails the test if the
     * provider returns no cursor.
     */
    private fun read(uri: Uri, column: String) = resolver.query(uri, null, null, null, null)!!.use { cursor ->
        List(cursor.count) { cursor.moveToPosition(it); cursor.getString(cursor.getColumnIndexOrThrow(column)) }
    }

    /** Inserts [row], reads it through the table and through its single-row URI, updates it there and deletes it. */
    private fun roundTrip(table: Uri, row: ContentValues, data: String, key: String? = null) {
        val inserted = resolver.insert(table, row)!!
        // Without a key, the URI returned by insert addresses the row. With one, the key is
        // appended to the table URI, as in courses/alg-0042.
        val single = if (key == null) inserted else Uri.withAppendedPath(table, key)
        // Expects the inserted row to be the table's only row.
        assertEquals(listOf(row.getAsString(data)), read(table, data))
        assertEquals(listOf(row.getAsString(data)), read(single, data))
        // Update and delete through the single-row URI must each report exactly one affected row.
        assertEquals(1, resolver.update(single, values(data to "changed"), null, null))
        assertEquals(listOf("changed"), read(single, data))
        assertEquals(1, resolver.delete(single, null, null))
        assertEquals(emptyList<String>(), read(table, data))
    }

    @Test
    fun activityFeedTables() {
        for ((path, data) in listOf("activity_feed_offline" to "feed_data", "timeline_doc_video" to "doc_video_data", "timeline_question" to "question_data")) {
            roundTrip(table("com.valmerix.aptetactivity_feed", path), values(data to "{\"id\":1}"), data)
        }
    }

    @Test
    fun contentPageTables() {
        val authority = "com.valmerix.aptetcontent_page"
        roundTrip(table(authority, "content_page_offline"), values("content_id" to "intro", "content_page_data" to "<p>Intro</p>"), "content_page_data", "intro")
        // Runs after the first round trip has deleted the intro row, so the UNIQUE content_id does
        // not refuse it. This time the row is reached by the URI that insert returned.
        roundTrip(table(authority, "content_page_offline"), values("content_id" to "intro", "content_page_data" to "<p>Intro</p>"), "content_page_data")
        roundTrip(table(authority, "discuss_offline"), values("list_name" to "recent", "list_data" to "[1,2]"), "list_data", "recent")
        roundTrip(table(authority, "questions_offline"), values("post_id" to "p9", "post_data" to "Why?"), "post_data", "p9")
    }

    @Test
    fun courses() {
        roundTrip(table("com.valmerix.aptet", "courses"), values("course_id" to "alg-0042", "course_string" to "Algebra", "course_date" to "2026-12-01"), "course_string", "alg-0042")
    }

    @Test
    fun refusedWrites() {
        val feed = table("com.valmerix.aptetactivity_feed", "activity_feed_offline")
        // An unknown column and an unknown path are both refused with IllegalArgumentException,
        // while an update with no values reports 0 rows.
        assertThrows(IllegalArgumentException::class.java) { resolver.insert(feed, values("other" to "x")) }
        assertThrows(IllegalArgumentException::class.java) { resolver.insert(table("com.valmerix.aptetactivity_feed", "nothing"), values("feed_data" to "x")) }
        assertEquals(0, resolver.update(feed, ContentValues(), null, null))
        val courses = table("com.valmerix.aptet", "courses")
        val course = values("course_id" to "7", "course_string" to "Geometry", "course_date" to "2026-12-01")
        resolver.insert(courses, course)
        // Repeating a course_id or a list_name makes insert return null instead of throwing.
        assertNull(resolver.insert(courses, course))
        val discuss = table("com.valmerix.aptetcontent_page", "discuss_offline")
        resolver.insert(discuss, values("list_name" to "recent", "list_data" to "[1]"))
        assertNull(resolver.insert(discuss, values("list_name" to "recent", "list_data" to "[2]")))
    }

    @Test
    fun questionListHasItsOwnTypeAndTellsObserversOfAnInsert() {
        val questions = table("com.valmerix.aptetcontent_page", "questions_offline")
        // Table URIs report vnd.android.cursor.dir/ and single-row URIs report
        // vnd.android.cursor.item/, each followed by the authority and path.
        assertEquals("vnd.android.cursor.dir/com.valmerix.aptetcontent_page/questions_offline", resolver.getType(questions))
        assertEquals("vnd.android.cursor.item/com.valmerix.aptetcontent_page/questions_offline", resolver.getType(Uri.withAppendedPath(questions, "p1")))
        var told = false
        // With a null Handler, onChange runs inside the notification itself, so told can be
        // checked right after insert returns.
        resolver.registerContentObserver(questions, true, object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) {
                told = true
            }
        })
        resolver.insert(questions, values("post_id" to "p1", "post_data" to "How?"))
        assertTrue(told)
    }
}
