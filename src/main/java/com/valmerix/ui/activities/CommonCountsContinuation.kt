/*
 * Packs the activity's userId with the session token and API key, then asks the shared view model
 * to fetch the counts for that user.
 */
package com.valmerix.ui.activities

import com.valmerix.retrofit2.CommonParams

class CommonCountsContinuation(private val activity: NewCompProfileActivity) {
    suspend fun invoke(){
        val params = CommonParams(CommonParams.Builder().add(activity.userId, "UserId").add(activity.userCacheManager.getToken(), "token")
            .add("YOUR_API_KEY", "apiKey"))
        activity.commonViewModel.fetchCommonCounts(params.map)
    }
}
