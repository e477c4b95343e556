/*
 * Packs the token, the API key and the category id given at construction into a parameter map and
 * asks the shared view model for that category's courses.
 */
package com.valmerix.ui.activities

import com.valmerix.retrofit2.CommonParams

class CategoryCoursesContinuation(private val activity: NewCompProfileActivity, private val categoryId: Int) {
    suspend fun invoke(){
        val params = CommonParams(CommonParams.Builder().add(activity.userCacheManager.getToken(), "token").add("YOUR_API_KEY", "apiKey")
            .add(categoryId, "CategoryIds"))
        activity.commonViewModel.fetchCategoryCourses(params.map)
    }
}
