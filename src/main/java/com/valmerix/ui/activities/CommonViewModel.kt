/*
 * Each fetch builds its Retrofit call and suspends until the answer arrives. It then passes the
 * parsed body to the single observer, together with a fixed name the observer can route on.
 */
package com.valmerix.ui.activities

import android.app.Activity
import android.widget.TextView
import android.widget.Toast
import com.google.gson.JsonObject
import com.valmerix.R
import com.valmerix.retrofit2.RestClient
import retrofit2.Call
import retrofit2.awaitResponse
import java.io.IOException

/**
 * Fetches what the screens show and hands each answer to the observer under its call's name, null
 * when the call failed.
 */
class CommonViewModel {
    /**
     * Set by the screen before any fetch. While it is null, answers are dropped.
     */
    var observer: ((name: String, answer: JsonObject?) -> Unit)? = null

    suspend fun fetchUserInfo(map: Map<String, String>) = deliver("userInfo", RestClient.getApiService().getUserInfo(map))

    suspend fun fetchCommonCounts(map: Map<String, String>) = deliver("commonCounts", RestClient.getApiService().getCommonCounts(map))

    suspend fun fetchCreatedCourses(map: Map<String, String>) = deliver("createdCourses", RestClient.getApiService().getCreatedCourses(map))

    suspend fun fetchTeacherUploadedData(map: Map<String, String>) =
        deliver("teacherUploadedData", RestClient.getApiService().getTeacherUploadedData(map))

    suspend fun fetchCategoryCourses(map: Map<String, String>) = deliver("categoryCourses", RestClient.getApiService().getCategoryCourses(map))

    suspend fun fetchFollowUnFollow(map: Map<String, String>) = deliver("followUnFollow", RestClient.getApiService().followUnFollow(map))

    suspend fun fetchBuyTogetherPackage(map: Map<String, String>) =
        deliver("buyTogetherPackage", RestClient.getApiService().getBuyTogetherPackage(map))

    /**
     * body() is null for a non-2xx status, so HTTP errors reach the observer as null, just like a
     * network failure. Exceptions other than IOException, cancellation included, propagate to the
     * caller's coroutine and skip the observer.
     */
    private suspend fun deliver(name: String, call: Call<JsonObject>) {
        val answer = try {
            call.awaitResponse().body()
        } catch (e: IOException) {
            null
        }
        // Runs in the caller's coroutine, so under MainScope it runs on the main thread, where
        // views may be touched.
        observer?.invoke(name, answer)
    }
}

/**
 * Shows an answer as plain text in its TextView, or tells the user that the call failed.
 */
fun Activity.showAnswer(answer: JsonObject?, textViewId: Int) {
    if (answer == null) {
        Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
    } else {
        // toString gives the compact JSON text of the whole answer.
        findViewById<TextView>(textViewId).text = answer.toString()
    }
}
