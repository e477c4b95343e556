/*
 * On creation, one coroutine runs five fetch continuations in turn, each finishing before the next
 * starts. The follow button launches its own coroutine. All answers return through
 * CommonViewModel's observer and are routed by call name to a TextView. Compare and invite share
 * CompProfileClickListener, told apart by 0 and 1. Cancelling the scope in onDestroy stops any
 * fetch still waiting.
 */
package com.valmerix.ui.activities

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.Toast
import com.google.gson.JsonObject
import com.valmerix.R
import com.valmerix.util.UserCacheManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Another user's profile: who they are, the counts they share with the viewer, the courses they
 * made, what they uploaded and the courses of a category. The viewer can follow them, compare
 * profiles and invite a friend.
 */
class NewCompProfileActivity : Activity() {
    /**
     * Intent extras are read on each access and are null when absent.
     */
    val userId: String? get() = intent.getStringExtra("userId")
    val sourceUrl: String? get() = intent.getStringExtra("sourceUrl")
    /**
     * Lazy, so the application context is taken on first use, after the activity is attached
     * rather than during construction.
     */
    val userCacheManager: UserCacheManager by lazy { UserCacheManager.getInstance(this) }
    val defaultSharedPref: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(this) }
    val commonViewModel = CommonViewModel()
    private val scope = MainScope()
    /**
     * The keys are the names CommonViewModel delivers. getValue throws NoSuchElementException for
     * a name not listed here.
     */
    private val answerViews = mapOf(
        "userInfo" to R.id.user_info,
        "commonCounts" to R.id.common_counts,
        "createdCourses" to R.id.created_courses,
        "teacherUploadedData" to R.id.teacher_uploaded_data,
        "categoryCourses" to R.id.category_courses,
        "followUnFollow" to R.id.follow_state
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_comp_profile)
        commonViewModel.observer = { name, answer -> showAnswer(answer, answerViews.getValue(name)) }
        findViewById<View>(R.id.follow).setOnClickListener { scope.launch { FollowUnFollowContinuation(this@NewCompProfileActivity).invoke() } }
        findViewById<View>(R.id.compare).setOnClickListener(CompProfileClickListener(this, 0))
        findViewById<View>(R.id.invite).setOnClickListener(CompProfileClickListener(this, 1))
        scope.launch {
            UserInfoContinuation(this@NewCompProfileActivity).invoke()
            CommonCountsContinuation(this@NewCompProfileActivity).invoke()
            CreatedCoursesContinuation(this@NewCompProfileActivity).invoke()
            TeacherUploadedDataContinuation(this@NewCompProfileActivity).invoke()
            // categoryId falls back to 0 when the extra is missing.
            CategoryCoursesContinuation(this@NewCompProfileActivity, intent.getIntExtra("categoryId", 0)).invoke()
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Stores the coupon code the server issued, then shares the invite with it.
     */
    inner class CouponCodeCallback : Callback<JsonObject> {
        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            val code = response.body()?.get("coupon_code")?.asString
            // A missing body, a missing field or an empty string all take the failure path and
            // show the toast.
            if (code.isNullOrEmpty()) {
                onFailure(call, IllegalStateException("No coupon code in " + response.code()))
                return
            }
            // apply updates the in-memory preferences at once and writes to disk later, so a read
            // right after already sees the code.
            defaultSharedPref.edit().putString("user_coupon_code", code).apply()
            // A fresh listener with index 1 performs the invite. It is given no view.
            CompProfileClickListener(this@NewCompProfileActivity, 1).onClick(null)
        }

        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Toast.makeText(this@NewCompProfileActivity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
        }
    }
}
