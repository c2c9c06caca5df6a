package com.quavatix.supportlib

import android.app.Activity
import android.app.Application
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/** In-app updates from the Play Store. */
object PlayStoreUpdates {
    /** The update the Play Store last offered, if any. */
    private var availableUpdate: AppUpdateInfo? = null

    fun checkForAppUpdate(application: Application) {
        AppUpdateManagerFactory.create(application).appUpdateInfo.addOnSuccessListener { info ->
            availableUpdate = info.takeIf {
                it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            }
        }
    }

    /** Resumes an immediate update that the user left while it was running. */
    fun handleAppUpdateOnResume(activity: Activity, requestCode: Int) {
        val manager = AppUpdateManagerFactory.create(activity)
        manager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                manager.startUpdateFlowForResult(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), requestCode)
            }
        }
    }

    fun startAppUpdate(activity: Activity, requestCode: Int) {
        val info = availableUpdate ?: return
        AppUpdateManagerFactory.create(activity)
            .startUpdateFlowForResult(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), requestCode)
    }
}
