/*
 * Drives the three screens under Robolectric against standIn, which keeps the sent form fields in
 * received, keyed by endpoint, and the uploaded bytes in pictures. Each test waits with idleUntil
 * until the screen shows a result, then checks what was shown and the exact fields each request
 * sent, including token tok-1, which is set up before every test. The picture tests feed a content
 * URI and its stream through the real picker path, from the click to the activity result.
 */
package com.valmerix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valmerix.stubs.BackendStandIn
import com.valmerix.ui.activities.EditProfileActivityKot
import com.valmerix.ui.activities.MyPurchasesActivityK
import com.valmerix.ui.activities.NewCompProfileActivity
import com.valmerix.util.UserCacheManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var standIn: BackendStandIn

    @Before
    fun signIn() {
        standIn = startStandIn("tok-1")
    }

    @After
    fun stop() = standIn.stop()

    /**
     * The fields every request is expected to carry, followed by the endpoint's own fields. A
     * later pair with the same key replaces an earlier one.
     */
    private fun sent(vararg fields: Pair<String, String>) = mapOf("apiKey" to "YOUR_API_KEY", "token" to "tok-1", *fields)

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * setup runs the activity through create, start and resume, so onCreate has already launched
     * its fetches.
     */
    private fun profile() = buildActivity(
        NewCompProfileActivity::class.java,
        Intent().putExtra("userId", "7").putExtra("sourceUrl", "https://valmerix.com/u/7").putExtra("categoryId", 5)
    ).setup().get()

    @Test
    fun profileSendsEachRequestAndShowsEachAnswer() {
        val screen = profile()
        val shown = listOf(R.id.user_info, R.id.common_counts, R.id.created_courses, R.id.teacher_uploaded_data, R.id.category_courses)
        assertTrue(idleUntil { shown.all { text(screen, it).isNotEmpty() } })
        // Field names differ in case from endpoint to endpoint (userid, UserId, userId,
        // CategoryIds), and these assertions fix the exact spelling each request must use. The
        // category id goes out as the string 5.
        assertEquals(sent("userid" to "7", "sourceUrl" to "https://valmerix.com/u/7"), standIn.received["userInfo"])
        assertEquals(sent("UserId" to "7"), standIn.received["commonCounts"])
        assertEquals(sent("UserId" to "7"), standIn.received["createdCourses"])
        assertEquals(sent("userId" to "7"), standIn.received["teacherUploadedData"])
        assertEquals(sent("CategoryIds" to "5"), standIn.received["categoryCourses"])
        assertTrue(text(screen, R.id.user_info).contains("Asha Rao"))
        assertTrue(text(screen, R.id.common_counts).contains("\"createdCourses\":2,\"uploads\":2,\"followers\":0"))
        assertTrue(text(screen, R.id.created_courses).contains("[\"Algebra basics\",\"Geometry in practice\"]"))
        assertTrue(text(screen, R.id.teacher_uploaded_data).contains("Fractions explained.mp4"))
        assertTrue(text(screen, R.id.category_courses).contains("[\"Organic chemistry\",\"Chemical bonding\"]"))
    }

    @Test
    fun followThenUnfollow() {
        val screen = profile()
        for (following in listOf(true, false)) {
            screen.findViewById<View>(R.id.follow).performClick()
            // Each click must flip follow_state, first to following true and then back to false,
            // and send the same PeopleUserId field both times.
            assertTrue(idleUntil { text(screen, R.id.follow_state).contains("\"following\":$following") })
            assertEquals(sent("PeopleUserId" to "7"), standIn.received["followUnFollow"])
        }
    }

    @Test
    fun inviteFetchesACouponCodeOnceAndSharesIt() {
        val screen = profile()
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        screen.findViewById<View>(R.id.invite).performClick()
        assertTrue(idleUntil { !preferences.getString("user_coupon_code", "").isNullOrEmpty() })
        // Removing the recorded request lets the final check show that no later click asked for
        // another code.
        assertEquals(sent(), standIn.received.remove("getUserSpecificCouponCode"))
        val code = preferences.getString("user_coupon_code", "")!!
        // There are three clicks in all. Each pass checks the chooser started by the click before
        // it, so the choosers of the first two clicks are checked, and each share text must end
        // with the stored code as referrer.
        for (click in 1..2) {
            val chooser = shadowOf(screen).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("referrer=$code"))
            screen.findViewById<View>(R.id.invite).performClick()
        }
        assertNull(standIn.received["getUserSpecificCouponCode"])
    }

    @Test
    fun withoutATokenTheProfileSaysSomethingWentWrong() {
        // With the preferences cleared there is no token, and the test expects requests to go out
        // without that field.
        app.getSharedPreferences(UserCacheManager.PREFERENCES, 0).edit().clear().commit()
        val screen = profile()
        // Expects five toasts, one for each failed profile fetch, while the screen stays open.
        assertTrue(idleUntil { ShadowToast.shownToastCount() == 5 })
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        assertFalse(standIn.received["userInfo"]!!.containsKey("token"))
        assertEquals("", text(screen, R.id.user_info))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun purchasesShowTheCategorysPackages() {
        // Each category must show its own package and not the other one, and must send its id as
        // the string catId.
        for ((category, own, other) in listOf(Triple(3, "Maths starter pack", "Chemistry together"), Triple(5, "Chemistry together", "Maths starter pack"))) {
            val screen = buildActivity(MyPurchasesActivityK::class.java, Intent().putExtra("categoryId", category)).setup().get()
            assertTrue(idleUntil { text(screen, R.id.packages).isNotEmpty() })
            assertEquals(sent("catId" to "$category"), standIn.received["buyTogetherPackage"])
            assertTrue(text(screen, R.id.packages).contains(own))
            assertFalse(text(screen, R.id.packages).contains(other))
        }
    }

    /** Opens the edit screen and picks [picture] with the system picker, as the system answers it. */
    private fun pick(picture: InputStream): EditProfileActivityKot {
        val screen = buildActivity(EditProfileActivityKot::class.java).setup().get()
        // The last path segment decodes to my photo.jpg, which the picker uses as the cache file
        // name unless the resolver supplies a display name.
        val uri = Uri.parse("content://com.example.documents/my%20photo.jpg")
        shadowOf(app.contentResolver).registerInputStream(uri, picture)
        screen.findViewById<View>(R.id.change_picture).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Delivers the result as the system would, so it reaches onActivityResult and then the
        // picker.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        return screen
    }

    @Test
    fun aSmallPictureIsUploadedAndShown() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val file = File(app.filesDir, "my photo.jpg").apply { writeBytes(png) }
        val screen = pick(file.inputStream())
        assertTrue(idleUntil { screen.findViewById<ImageView>(R.id.profile_picture).drawable != null })
        // The test expects the upload to be recorded under myphotojpg, with bytes identical to the
        // 8 by 8 PNG.
        assertEquals(sent("file" to "myphotojpg"), standIn.received["uploadProfileImage"])
        assertArrayEquals(png, standIn.pictures["myphotojpg"])
    }

    @Test
    fun aPictureOver2MbIsRefused() {
        // 2049 times 1024 is 2,098,176 bytes, which is 1024 bytes over 2 MiB (2,097,152).
        val file = File(app.filesDir, "big.jpg").apply { writeBytes(ByteArray(2049 * 1024)) }
        pick(file.inputStream())
        assertEquals("The image size should be less than 2 MB to upload.", ShadowToast.getTextOfLatestToast())
        // Gives any upload that was started time to reach standIn before checking that none
        // arrived.
        Thread.sleep(300)
        assertNull(standIn.received["uploadProfileImage"])
    }

    @Test
    fun aPickerErrorShowsTheDialogWithItsMessage() {
        // Every read throws, so copying the picked stream fails and the picker's error message
        // ends up in the dialog text.
        pick(object : InputStream() {
            override fun read(): Int = throw IOException("picture unreadable")
        })
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Cropping picture failed with error: picture unreadable. Please try again", dialog.message.toString())
    }
}
