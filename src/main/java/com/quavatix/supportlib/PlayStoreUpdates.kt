package com.quavatix.supportlib

import android.app.Activity
import android.app.Application
import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.quavatix.usagemonitor.android.settings.InternalSettings

/** In-app updates from the Play Store. */
object PlayStoreUpdates {
    /** The update the Play Store last offered, if any. */
    private var availableUpdate: AppUpdateInfo? = null

    /** Makes the Play Store's update manager; only a test hands in another, such as the library's FakeAppUpdateManager. */
    var managerFactory: (Context) -> AppUpdateManager = { AppUpdateManagerFactory.create(it) }

    /** Asks the Play Store for an update; whether there is one is kept for the app-update card. */
    fun checkForAppUpdate(application: Application) {
        managerFactory(application).appUpdateInfo.addOnSuccessListener { info ->
            availableUpdate = info.takeIf {
                it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            }
            InternalSettings.editor.apply { set(InternalSettings.InternalKeys.INTERNAL_BOOL_APP_UPDATE_AVAILABLE, availableUpdate != null) }.commit()
        }
    }

    /** Resumes an immediate update that the user left while it was running. */
    fun handleAppUpdateOnResume(activity: Activity, requestCode: Int) {
        val manager = managerFactory(activity)
        manager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                manager.startUpdateFlowForResult(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), requestCode)
            }
        }
    }

    fun startAppUpdate(activity: Activity, requestCode: Int) {
        val info = availableUpdate ?: return
        managerFactory(activity)
            .startUpdateFlowForResult(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), requestCode)
    }
}
