/*
 * Packs the API key, the token and the activity's userId (as userId) and asks the shared view
 * model for the data that user uploaded.
 */
package com.valmerix.ui.activities

import com.valmerix.retrofit2.CommonParams

class TeacherUploadedDataContinuation(private val activity: NewCompProfileActivity) {
    suspend fun invoke(){
        val params = CommonParams(CommonParams.Builder().add("YOUR_API_KEY", "apiKey").add(activity.userCacheManager.getToken(), "token").add(activity.userId, "userId"))
        activity.commonViewModel.fetchTeacherUploadedData(params.map)
    }
}
