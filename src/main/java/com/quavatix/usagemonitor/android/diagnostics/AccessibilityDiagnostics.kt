package com.quavatix.usagemonitor.android.diagnostics

import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.accessibility.mainprocess.InternalRulesWatcher
import org.json.JSONObject

/** The state of accessibility monitoring for the DGP. */
object AccessibilityDiagnostics {
    fun buildStatusJson(): JSONObject {
        val json = JSONObject()
        json.put("status", when (UMSDK.getAccessibilityPermissionStatus()) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED -> "disabled"
            UMSDK.PermissionStatus.PERMISSION_GRANTED -> "granted"
            UMSDK.PermissionStatus.PERMISSION_REQUIRED -> "denied"
        })
        json.put("autostartStateDetected", InternalRulesWatcher.mAutostartStateDetected)
        json.put("autostartState", InternalRulesWatcher.mAutostartState)
        return json
    }
}
