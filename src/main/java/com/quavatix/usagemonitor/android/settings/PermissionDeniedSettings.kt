/*
 * Keeps a per-permission integer keyed by the permission name: a denial raises it by one from a
 * floor of 0, while a grant, whether seen in a request result or found by a live check, sets it to
 * 1. Each recording method stages its changes in one editor and commits them together at the end.
 */
package com.quavatix.usagemonitor.android.settings

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import kotlin.math.max
import kotlin.math.min

object PermissionDeniedSettings: BaseSettings("PermissionDeniedSettings") {

    /**
     * Negative stored values, including any negative default for an absent key, are reported as 0.
     */
    fun getDeniedCount(permission: String): Int {
        val value = getInteger(permission)
        return max(0, value)
    }

    fun recordGrantedPermissions(context: Context) {
        val editor = editor
        val keys = keySet
        // Only permissions that already have an entry are checked, so this never adds a permission
        // the store has not seen before.
        for(permission in keys) {       // permissions are used as keys
            val result = ContextCompat.checkSelfPermission(context, permission)
            if(result == PackageManager.PERMISSION_GRANTED) {
                editor.set(permission, 1)
            }
        }
        editor.commit()
    }

    fun onPermissionsResult(permissions: Array<String>, grantResults: IntArray) {
        val editor = editor
        // Guards against arrays of different length: with 3 permissions and 2 results, only the
        // first two pairs are recorded.
        val length = min(permissions.size, grantResults.size)
        for(i in 0 until length) {
            val permission = permissions[i]
            // Any result other than denied or granted leaves that permission's entry untouched.
            when(grantResults[i]) {
                PackageManager.PERMISSION_DENIED -> {
                    val value = getInteger(permission)
                    // A stored -1 or absent value is floored to 0 first, so the first denial is
                    // stored as 1 and a second one as 2.
                    editor.set(permission, max(0,value) + 1)
                }
                PackageManager.PERMISSION_GRANTED -> {
                    editor.set(permission, 1)
                }
            }
        }
        editor.commit()
    }

    override fun createDefaults(clear: Boolean) {}
    override fun postSettingsChangedEvent(keysAffected: Set<String>) {}
}
