/*
 * Handles clicks on the profile screen by an action code fixed at construction: 0 only logs a
 * comparison event, and any other value logs an invite event and then requests or shares the
 * user's coupon code. The code is read from the activity's default shared preferences under
 * user_coupon_code, and the request's reply goes to the activity's coupon callback.
 */
package com.valmerix.ui.activities

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.valmerix.R
import com.valmerix.retrofit2.CommonParams
import com.valmerix.retrofit2.RestClient
import com.google.firebase.analytics.FirebaseAnalytics

class CompProfileClickListener(private val activity: NewCompProfileActivity, private val action: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                FirebaseAnalytics.getInstance(activity).logEvent("OtherProfile_Comparison_click", null)
            }
            else -> {
                FirebaseAnalytics.getInstance(activity).logEvent("Otherprofile_invite_friend_click", null)
                // A missing or empty stored code starts the server request, and this click then
                // shares nothing.
                if(TextUtils.isEmpty(activity.defaultSharedPref.getString("user_coupon_code", ""))) {
                    val params = CommonParams(CommonParams.Builder().add(activity.userCacheManager.getToken(), "token").add("YOUR_API_KEY", "apiKey"))
                    RestClient.getApiService().getUserSpecificCouponCode(params.map).enqueue(activity.CouponCodeCallback())
                } else if(!TextUtils.isEmpty(activity.defaultSharedPref.getString("user_coupon_code", ""))) {
                    // The stored code is appended as the referrer value at the end of the share
                    // text's link.
                    val content = "Hey, I am using the StudyMate app for learning videos, tests & discussions. I am sure you would love it too! It will be fun together, just try it out: https://play.google.com/store/apps/details?id=com.example.studymate&referrer=" + activity.defaultSharedPref.getString("user_coupon_code", "")
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, content)
                    }
                    activity.startActivity(Intent.createChooser(shareIntent, "Share using"))
                } else {
                    Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
