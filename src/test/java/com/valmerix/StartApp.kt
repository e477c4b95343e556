package com.valmerix

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valmerix.stubs.BackendStandIn
import com.valmerix.ui.activities.EditProfileActivityKot
import com.valmerix.ui.activities.MyPurchasesActivityK
import com.valmerix.ui.activities.NewCompProfileActivity
import com.valmerix.util.UserCacheManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: Robolectric hosts the app, against the backend stand-in, signed in as sign-in would
 * leave it. Opens each screen with sample extras and prints what it shows.
 * Run with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val standIn = startStandIn("sample-token")
        show(NewCompProfileActivity::class.java, Intent().putExtra("userId", "7").putExtra("sourceUrl", "https://valmerix.com/u/7").putExtra("categoryId", 3))
        show(MyPurchasesActivityK::class.java, Intent().putExtra("categoryId", 5))
        show(EditProfileActivityKot::class.java, Intent())
        standIn.stop()
    }

    private fun show(screen: Class<out Activity>, intent: Intent) {
        val root = Robolectric.buildActivity(screen, intent).setup().get().window.decorView
        // Waits until every text under the screen is non-empty; if that never happens, it gives up
        // after the rounds in idleUntil and prints whatever is shown.
        idleUntil { shown(root).none { it.isEmpty() } }
        println("== ${screen.simpleName}")
        shown(root).forEach { println("  $it") }
    }

    /**
     * Only TextView and ImageView leaves are reported, so Buttons and EditTexts appear as their
     * text and other leaf views are left out.
     */
    private fun shown(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ImageView -> listOf("[picture: ${if (view.drawable == null) "none" else "shown"}]")
        is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/** Starts the backend stand-in, points the app at it and stores [token] where sign-in stores it. */
fun startStandIn(token: String): BackendStandIn {
    val standIn = BackendStandIn()
    System.setProperty("valmerix.base_url", standIn.url)
    // Mode 0 is MODE_PRIVATE; commit writes before returning, so the token is stored before
    // start() opens any screen.
    RuntimeEnvironment.getApplication().getSharedPreferences(UserCacheManager.PREFERENCES, 0).edit()
        .putString(UserCacheManager.TOKEN, token).commit()
    return standIn
}

/** Runs the main looper until [done], while the server's answers arrive on other threads. */
fun idleUntil(done: () -> Boolean): Boolean {
    // At most 200 rounds with a 20 ms sleep each, so about 4 seconds plus the time spent idling.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}
