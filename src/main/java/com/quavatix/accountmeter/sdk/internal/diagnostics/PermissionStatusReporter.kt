/*
 * Checks each entry of RequiredPermissions against the application context and returns a JSONArray
 * of name and status objects in list order. The method is synchronized on the object, so
 * concurrent callers build their arrays one at a time.
 */
package com.quavatix.accountmeter.sdk.internal.diagnostics

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.quavatix.accountmeter.sdk.internal.core.PermStatus
import com.quavatix.accountmeter.sdk.internal.init.ContextProvider
import com.quavatix.accountmeter.sdk.internal.utils.RequiredPermissions
import org.json.JSONArray
import org.json.JSONObject

internal object PermissionStatusReporter {
    @Synchronized
    fun buildPermissionStatusJson(): JSONArray {
        val jsonArray = JSONArray()
        val context = ContextProvider.applicationContext
        for (i in RequiredPermissions.permissions.indices) {
            val permission = RequiredPermissions.permissions[i]
            // This check yields only GRANTED or NEEDED. Any result other than PERMISSION_GRANTED,
            // such as PERMISSION_DENIED, becomes NEEDED.
            val permStatusChecked = if (ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED) PermStatus.GRANTED else PermStatus.NEEDED

            // NEEDED is written as the string "denied", so the output never contains "needed".
            val permStatusStr = when (permStatusChecked) {
                PermStatus.GRANTED -> "granted"
                PermStatus.NEEDED -> "denied"
                PermStatus.DISABLED -> "disabled"
            }
            val permObj = JSONObject()
            permObj.put("name", permission)
            permObj.put("status", permStatusStr)
            jsonArray.put(permObj)
        }
        return jsonArray
    }
}
