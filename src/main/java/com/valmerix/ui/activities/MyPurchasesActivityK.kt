/*
 * Wires one CommonViewModel to this screen. Once the screen is created, it runs
 * BuyTogetherPackageContinuation in a main-thread scope that is cancelled when the activity is
 * destroyed.
 */
package com.valmerix.ui.activities

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.valmerix.R
import com.valmerix.util.UserCacheManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The buy-together packages of a category.
 */
class MyPurchasesActivityK : Activity() {
    var userCacheManager: UserCacheManager? = null
    /**
     * Read from the intent on each access, and 0 when the extra is absent.
     */
    val categoryId: Int get() = intent.getIntExtra("categoryId", 0)
    lateinit var firebaseAnalytics: FirebaseAnalytics
    val viewModel = CommonViewModel()
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_purchases)
        userCacheManager = UserCacheManager.getInstance(this)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The call name is ignored: every answer lands in the packages view, or becomes a toast
        // when it is null.
        viewModel.observer = { _, answer -> showAnswer(answer, R.id.packages) }
        scope.launch { BuyTogetherPackageContinuation(this@MyPurchasesActivityK).invoke() }
    }

    override fun onDestroy() {
        // Cancelling stops a pending fetch, so the observer is not called for a destroyed screen.
        scope.cancel()
        super.onDestroy()
    }
}
