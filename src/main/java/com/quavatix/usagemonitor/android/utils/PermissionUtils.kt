package com.quavatix.usagemonitor.android.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.quavatix.usagemonitor.android.UMSDK

/** Android runtime permissions that the monitors and the host app need. */
object PermissionUtils {
    fun hasPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun getRequiredPermissions(): Array<String> = UMSDK.getAndroidPermissionsForMonitoring()

    /** Whether this version of Android has the permission at all. */
    fun isPermissionSupported(permission: String): Boolean {
        return when (permission) {
            Manifest.permission.POST_NOTIFICATIONS -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            Manifest.permission.ACCESS_BACKGROUND_LOCATION -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            else -> true
        }
    }

    fun isPermissionGranted(context: Context, permission: String): Boolean = hasPermission(context, permission)
}
