package com.quavatix.usagemonitorlib.android.ui.utils

import android.app.Activity
import androidx.core.app.ActivityCompat

/** Asks for runtime permissions; the activity gets the answer in onRequestPermissionsResult. */
object PermissionRequester {
    fun request(activity: Activity, permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
}
