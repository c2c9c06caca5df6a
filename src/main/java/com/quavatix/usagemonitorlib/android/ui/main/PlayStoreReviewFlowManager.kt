/*
 * Asks the Play in-app review API for a review flow. Once that asynchronous request succeeds, it
 * launches the flow over the given activity. Each step's outcome is only logged, and nothing is
 * reported back to the caller.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.app.Activity
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.quavatix.usagemonitorlib.android.ui.utils.AppLogger

class PlayStoreReviewFlowManager(private val activity: Activity) {

    fun show() {
        val reviewManager: ReviewManager = ReviewManagerFactory.create(activity)
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task1 ->
            if (task1.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = task1.result
                AppLogger.log("PlayStoreReviewFlowManager.show request is successful")
                val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
                flow.addOnFailureListener {
                    AppLogger.log("PlayStoreReviewFlowManager.show.addOnFailureListener, failure message: "+it.message)
                }
                // Runs on success and on failure alike; the Play review API does not reveal
                // whether the user left a review.
                flow.addOnCompleteListener { task2 ->
                    AppLogger.log("PlayStoreReviewFlowManager.show.addOnCompleteListener - The review request process has finished")
                }
            } else {
                AppLogger.log("PlayStoreReviewFlowManager.show request is not successful")
            }
        }
    }
}
