/*
 * Sends the activity's userId as PeopleUserId, with the token and API key, to the view model's
 * follow/unfollow request.
 */
package com.valmerix.ui.activities

import com.valmerix.retrofit2.CommonParams

class FollowUnFollowContinuation(private val activity: NewCompProfileActivity) {
    suspend fun invoke(){
        val params = CommonParams(CommonParams.Builder().add("YOUR_API_KEY", "apiKey")
            .add(activity.userCacheManager.getToken(), "token").add(activity.userId, "PeopleUserId"))
        activity.commonViewModel.fetchFollowUnFollow(params.map)
    }
}
