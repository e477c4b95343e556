/*
 * Builds the buy-together package request for the activity's category, logs the API name and
 * parameter text to analytics, then passes the same map to the view model.
 */
package com.valmerix.ui.activities

import android.os.Bundle
import com.valmerix.retrofit2.CommonParams

class BuyTogetherPackageContinuation(private val activity: MyPurchasesActivityK) {
    suspend fun invoke(){
        val params =
            CommonParams(
                CommonParams.Builder()
                    .add(
                        "YOUR_API_KEY",
                        "apiKey"
                    )
                    .add(activity.userCacheManager?.getToken(), "token")
                    .add(activity.categoryId, "catId")
            )
        val bundle = Bundle()
        bundle.putString("apiName", "apiCallForBuyTogetherPackageNew")
        bundle.putString("params", params.map.toString())
        // The event is logged before the fetch is started, so it is recorded whatever the fetch
        // later returns.
        activity.firebaseAnalytics.logEvent("MyPurchaseActivityK", bundle)
        activity.viewModel.fetchBuyTogetherPackage(params.map)
    }
}
