package com.quavatix.usagemonitor.android.diagnostics

import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.files.FileManager
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** What the compliance screen reports, a row each. */
enum class ComplianceMetric { VpnUrls, A11yUrls, A11yApps, DgpUploads }

enum class ComplianceState { OK, NOK, NotEnabled }

class ComplianceItem(val date: Date, val state: ComplianceState, val eventCount: Int)

class ComplianceMetricReport(val metric: ComplianceMetric, val items: ArrayList<ComplianceItem>)

/**
 * Counts, per day, the events of each metric (a file per metric in the "complianceReport" folder) and reports
 * the last seven days.
 */
object ComplianceManager {
    private const val FOLDER = "complianceReport"
    private const val DAYS = 7

    private fun dayKey(date: Date) = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)

    private fun readCounts(metric: ComplianceMetric): JSONObject {
        val text = FileManager.readFileText(FOLDER, metric.name) ?: return JSONObject()
        return try { JSONObject(text) } catch (e: Exception) { JSONObject() }
    }

    @Synchronized
    fun recordEvent(metric: ComplianceMetric, date: Date = Date()) {
        val counts = readCounts(metric)
        val key = dayKey(date)
        counts.put(key, counts.optInt(key) + 1)
        FileManager.saveFile(FOLDER, metric.name, counts.toString().toByteArray())
    }

    private fun isEnabled(metric: ComplianceMetric): Boolean = when (metric) {
        ComplianceMetric.VpnUrls -> UMSDK.getVPNPermissionStatus() != UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        ComplianceMetric.A11yUrls, ComplianceMetric.A11yApps ->
            UMSDK.getAccessibilityPermissionStatus() != UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        ComplianceMetric.DgpUploads -> PassiveSettings.isRegistered()
    }

    @Synchronized
    fun buildReport(metric: ComplianceMetric): ComplianceMetricReport {
        val counts = readCounts(metric)
        val enabled = isEnabled(metric)
        val items = ArrayList<ComplianceItem>()
        val day = Calendar.getInstance()
        day.add(Calendar.DAY_OF_YEAR, -(DAYS - 1))
        repeat(DAYS) {
            val date = day.time
            val count = counts.optInt(dayKey(date))
            val state = when {
                !enabled -> ComplianceState.NotEnabled
                count > 0 -> ComplianceState.OK
                else -> ComplianceState.NOK
            }
            items.add(ComplianceItem(date, state, count))
            day.add(Calendar.DAY_OF_YEAR, 1)
        }
        return ComplianceMetricReport(metric, items)
    }
}
