/*
 * Packs the activity's userId, the token from UserCacheManager.getInstance and the API key, then
 * asks the view model for that user's created courses.
 */
package com.valmerix.ui.activities

import com.valmerix.retrofit2.CommonParams
import com.valmerix.util.UserCacheManager

class CreatedCoursesContinuation(private val activity: NewCompProfileActivity) {
    suspend fun invoke(){
        val params = CommonParams(CommonParams.Builder().add(activity.userId, "UserId").add(UserCacheManager.getInstance(activity).getToken(), "token")
            .add("YOUR_API_KEY", "apiKey"))
        activity.commonViewModel.fetchCreatedCourses(params.map)
    }
}
