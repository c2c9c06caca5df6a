/*
 * Builds one report as a JSON object with three sections: dgp (start and end times and reasons,
 * the account meter data, encryption fields), global (device, app and build details) and
 * diagnostic (legal terms, permissions, battery optimisation, notifications, events). Callers fill
 * the sections through the record, add and collect methods, then call buildPayload or
 * toJsonString, which nest them under one object next to the drained error log. Each step catches
 * its own JSONException and records it through ErrorLog, so a failure leaves a section partly
 * filled rather than stopping the report.
 */
package com.quavatix.accountmeter.sdk.internal.dgp

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import com.quavatix.accountmeter.sdk.external.AccountMeterFacade
import com.quavatix.accountmeter.sdk.internal.core.DeviceInfo
import com.quavatix.accountmeter.sdk.internal.core.SessionManager
import com.quavatix.accountmeter.sdk.internal.diagnostics.AcceptedTermsInfo
import com.quavatix.accountmeter.sdk.internal.diagnostics.DiagnosticsEventsExporter
import com.quavatix.accountmeter.sdk.internal.diagnostics.NotificationStatusInfo
import com.quavatix.accountmeter.sdk.internal.diagnostics.PermissionStatusReporter
import com.quavatix.accountmeter.sdk.internal.diagnostics.UnsentDiagnosticLogLoader
import com.quavatix.accountmeter.sdk.internal.settings.AccountMeterSettings
import com.quavatix.accountmeter.sdk.internal.settings.InternalSettings
import com.quavatix.accountmeter.sdk.internal.settings.SettingsHelper
import com.quavatix.accountmeter.sdk.internal.utils.CryptoUtils
import com.quavatix.accountmeter.sdk.internal.utils.ErrorLog
import com.quavatix.accountmeter.sdk.internal.utils.JsonFieldRemover
import com.quavatix.accountmeter.sdk.internal.utils.VirtualTime
import com.quavatix.accountmeter.sdk.internal.utils.TimestampFormatter
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject
import java.math.BigInteger
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.RSAPublicKeySpec
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher

class DgpReport() {


    /**
     * Filled in place by recordStartAndEnd, addMonitorData and addEncryptionFields and never
     * replaced, so those calls can come in any order and each only adds or overwrites its own
     * keys.
     */
    val dgpData: JSONObject = JSONObject();
    /**
     * Both are replaced as a whole by collectDiagnostic and collectGlobalData; until those run,
     * buildPayload emits empty objects for these sections.
     */
    var diagnosticData: JSONObject = JSONObject();
    var globalData: JSONObject = JSONObject();

    /**
     * Fixed once at construction to the current time with millisecond precision; Locale.US keeps
     * the digits independent of the device locale, and two reports built in the same millisecond
     * get the same name.
     */
    val filename: String

    init {
        val pattern = "yyyy-MM-dd_HH-mm-ss-SSS"
        val simpleDateFormat = SimpleDateFormat(pattern, Locale.US)

        filename = simpleDateFormat.format(Date())
    }

    fun collectDiagnostic() {
        val jsonObject = JSONObject()
        try {
            // The legal terms go only into a report collected while DgpFlags.enabled is false;
            // setting the flag straight after means later reports in the same process leave them
            // out.
            if(!DgpFlags.enabled) {
                jsonObject.put("legal", AcceptedTermsInfo.buildAcceptedTermsJson())
                DgpFlags.enabled = true
            }
            jsonObject.put("permission", PermissionStatusReporter.buildPermissionStatusJson())

            val androidBackgroundRunningJson = JSONObject()
            
            // The setting is stored as a string and turned into a boolean by
            // SettingsHelper.parseBoolean before it goes into the JSON.
            androidBackgroundRunningJson.put("promptToIgnoreBatteryOptimisationEnabled",
                SettingsHelper.parseBoolean(AccountMeterSettings.getString("androidPromptToIgnoreBatteryOptimisationPattern")))
            androidBackgroundRunningJson.put("batteryOptimisationDisabled",
                SessionManager.isBatteryOptimizationIgnored())
            jsonObject.put("androidBackgroundRunning", androidBackgroundRunningJson)
            jsonObject.put("notifications", NotificationStatusInfo.buildNotificationStatusJson())

            // Blocks the calling thread until the loader's invocation finishes, so the events
            // below are exported only after it has returned.
            runBlocking { UnsentDiagnosticLogLoader()() }

            val events = DiagnosticsEventsExporter.toJson(DiagnosticsEventsExporter.events)
            jsonObject.put("events", events)
        } catch (ex: JSONException) {
            ErrorLog.recordError("Error collecting diagnostic DGP data", ex)
        }

        // Every setting key starting with this prefix is passed to JsonFieldRemover as a path to
        // strip from the section; this runs even after a JSONException, and a null or empty list
        // removes nothing.
        val keysToRemove = AccountMeterSettings.getKeysWithPrefix("enableDiagnostic")
        if (!keysToRemove.isNullOrEmpty()) {
            for (key in keysToRemove) {
                JsonFieldRemover.removeJsonPath(jsonObject, key)
            }
        }
        diagnosticData = jsonObject
    }

    /**
     * Writes four keys into dgpData, and a repeat call overwrites them; if a put throws, the keys
     * already written stay and the rest are skipped.
     */
    fun recordStartAndEnd(
        startTime: VirtualTime,
        startReason: String,
        endTime: VirtualTime,
        endReason: String,
    ) {
        try {
            dgpData.put(
                "startTime",
                TimestampFormatter.formatWithTimezone(startTime.virtualTime)
            )
            dgpData.put("startReason", startReason)

            dgpData.put(
                "endTime",
                TimestampFormatter.formatWithTimezone(endTime.virtualTime)
            )
            dgpData.put("endReason", endReason)
        } catch (ex: JSONException) {
            ErrorLog.recordError("Error collecting DGP start and end details", ex)
        }
    }

    /**
     * Everything goes under the single key accountMeter, so a second call replaces the earlier
     * data rather than adding to it.
     */
    fun addMonitorData(data: JSONObject) {
        try {
            dgpData.put("accountMeter", data)
        } catch (ex: JSONException) {
            ErrorLog.recordError("Error collecting DGP data for monitor " + "accountMeter", ex)
        }
    }

    /**
     * RSA-encrypts the given symmetric key with the customer public key from settings and stores
     * it Base64-encoded as symmetricKey; the key is left out when the setting is null or empty,
     * when parsing returns null, or when any step throws.
     */
    fun addEncryptionFields(fieldEncryptionKey: ByteArray)
    {
        val publicKey = AccountMeterSettings.getString("customerPublicKey")

        val publicKeyFileName = AccountMeterSettings.getString("customerPublicKeyFileName")

        if (publicKey != null)
        {
            if (publicKey.isNotEmpty())
            {
                // Encode the symmetric key with the customer public key
                try {
                    // The parsed pair supplies the modulus bytes first and the exponent bytes
                    // second, which are rebuilt into a PublicKey through KeyFactory.
                    val parsed = CryptoUtils.parseRsaPublicKey(publicKey)
                    if (parsed != null) {
                        val modulus = BigInteger(parsed.first)
                        val exponent = BigInteger(parsed.second)
                        val keySpec = RSAPublicKeySpec(modulus, exponent)
                        val keyFactory = KeyFactory.getInstance("RSA")
                        val customerKey: PublicKey = keyFactory.generatePublic(keySpec)

                        // With PKCS#1 v1.5 padding the input can be at most the modulus length
                        // minus 11 bytes, for example 256 - 11 = 245 bytes for a 2048-bit key; a
                        // longer fieldEncryptionKey makes doFinal throw into the catch below.
                        val cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING")
                        cipher.init(Cipher.ENCRYPT_MODE, customerKey)

                        val encryptedKeyBytes = cipher.doFinal(fieldEncryptionKey)
                        // NO_WRAP keeps the Base64 text on one line with no inserted line breaks.
                        dgpData.put("symmetricKey", Base64.encodeToString(encryptedKeyBytes, Base64.NO_WRAP))
                    }

                } catch (ex: Exception) {
                    ErrorLog.recordError("Invalid customer public key", ex)
                }
            }
        }
        // The file name is added on its own, whether or not the symmetric key was added;
        // TextUtils.isEmpty treats null and "" alike and skips them.
        try {
            if (!TextUtils.isEmpty(publicKeyFileName))
            {
                dgpData.put("publicKeyFileName", publicKeyFileName)
            }

        } catch (ex: JSONException) {
            ErrorLog.recordError("Error adding DGP encryption fields", ex)
        }
    }

    /**
     * Builds the global section from build constants, device information and settings, then strips
     * fields the same way collectDiagnostic does, using the enableGlobal prefix.
     */
    fun collectGlobalData() {
        val settingsRevision = AccountMeterSettings.store.getInteger("revision")
        val clientId = AccountMeterSettings.getString("clientId")
        val filename = filename

        val jsonObject = JSONObject()
        val installReferrer = AccountMeterSettings.getString("installReferrer")

        try {
            jsonObject.put("filename", filename)
            jsonObject.put("osName", "Android")
            jsonObject.put("osVersion", Build.VERSION.RELEASE)
            jsonObject.put("brandId",DeviceInfo.getPackageName())
            jsonObject.put("deviceManufacturer", DeviceInfo.getManufacturer())
            jsonObject.put("deviceModel", Build.MODEL)
            jsonObject.put("deviceBuildNumber", DeviceInfo.getDisplayBuild())
            jsonObject.put("settingsRevision", settingsRevision)
            jsonObject.put("appVersion", DeviceInfo.getAppVersion())
            jsonObject.put("sdkVersion", AccountMeterFacade.getVersion())
            jsonObject.put("advertiserId", InternalSettings.getString("advertiserId"))
            jsonObject.put("deviceToken", InternalSettings.getString("firebaseToken"))
            jsonObject.put("clientKey", clientId)
            jsonObject.put("deviceId", DeviceInfo.getDeviceId())
            jsonObject.put("deviceIdVersion", 2)
            jsonObject.put("installReferrer", installReferrer)
            // These build fields are constant strings, identical in every report from this build.
            jsonObject.put("gitBranch", "origin/master")
            jsonObject.put("gitCommit", "76e6ecfebc5e4fc2603bf29faf9bb57486b1aa5a")
            jsonObject.put("jenkinsJobName", "Project-Rush-Master-(APKs)")
            jsonObject.put("jenkinsBuildNumber", "10")
            val calendar = Calendar.getInstance()
            // buildDate comes from a fixed millisecond value, not the current clock, so it is the
            // same on every run and formatted with the same formatter as the dgp times.
            calendar.timeInMillis = 1721829009609L
            jsonObject.put("buildDate", TimestampFormatter.formatWithTimezone(calendar.time))
        } catch (ex: JSONException) {
            ErrorLog.recordError("Error collecting global DGP data", ex)
        }

        val keysToRemove = AccountMeterSettings.getKeysWithPrefix("enableGlobal")
        if (!keysToRemove.isNullOrEmpty()) {
            for (key in keysToRemove) {
                JsonFieldRemover.removeJsonPath(jsonObject, key)
            }
        }
        globalData = jsonObject
    }

    /**
     * Should be called after the record, add and collect methods, so errors they record are
     * already in the log when drainErrors is called here.
     */
    fun buildPayload(): JSONObject {
        val jsonOut = JSONObject()
        try {
            jsonOut.put("errors", ErrorLog.drainErrors())
            jsonOut.put("dgp", dgpData)
            jsonOut.put("global", globalData)
            jsonOut.put("diagnostic", diagnosticData)
        } catch (ex: JSONException) {
            ErrorLog.recordError("Error collecting DGP data", ex)
        }
        return jsonOut
    }

    /**
     * Indents by 4 spaces; returns null only when serialising throws JSONException, after
     * recording it.
     */
    fun toJsonString(): String? {
        try {
            return buildPayload().toString(4)
        } catch (ex: JSONException) {
            ErrorLog.recordError("Error collecting DGP data", ex)
        }
        return null
    }
}
