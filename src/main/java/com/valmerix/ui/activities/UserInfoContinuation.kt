/*
 * Packs the API key, the activity's userId, the token and the activity's sourceUrl into a map and
 * asks the shared view model for that user's info.
 */
package com.valmerix.ui.activities

import com.valmerix.retrofit2.CommonParams

class UserInfoContinuation(private val activity: NewCompProfileActivity) {
    suspend fun invoke(){
        val params =
            CommonParams(CommonParams.Builder().add("YOUR_API_KEY", "apiKey").add(activity.userId, "userid")
                .add(activity.userCacheManager.getToken(), "token").add(activity.sourceUrl, "sourceUrl"))
        activity.commonViewModel.fetchUserInfo(params.map)
    }
}
