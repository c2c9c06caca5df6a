/*
 * Keeps an in-memory table of service processor entries, keyed by service ID, loaded from a
 * manifest stored on disk, and keeps that table in step with a remote manifest and the services
 * database. updateManifest works out which URL applies and downloads the manifest only when that
 * URL or the recorded SDK version has changed. It then narrows the manifest to the newest
 * processor per service that this SDK supports and downloads each referenced script and icon. Only
 * after all of that succeeds does it store the manifest and call loadStoredManifest.
 * loadStoredManifest rebuilds the table and starts a background pass that adds and removes Service
 * rows to match it. All access to the table goes through methods synchronized on this object, so
 * readers never see it half rebuilt.
 */
package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import com.quavatix.accountmeter.sdk.internal.network.HttpResponse
import android.content.Context
import com.quavatix.accountmeter.sdk.internal.data.Service
import com.quavatix.accountmeter.sdk.internal.files.InternalFileStore
import com.quavatix.accountmeter.sdk.internal.files.ServiceProcessorFileStore
import com.quavatix.accountmeter.sdk.internal.init.ContextProvider
import com.quavatix.accountmeter.sdk.internal.network.GetRequest
import com.quavatix.accountmeter.sdk.internal.settings.AccountMeterSettings
import com.quavatix.accountmeter.sdk.internal.settings.InternalSettings
import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState
import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger
import com.quavatix.accountmeter.sdk.internal.utils.Logger
import com.quavatix.accountmeter.sdk.internal.utils.VersionNumber
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File

internal object ServiceProcessorManifest {
    /**
     * Filled only by loadStoredManifest and emptied by updateManifest and loadStoredManifest,
     * always under the object lock. If the stored manifest lists a service ID twice, the later
     * entry replaces the earlier one.
     */
    private val manifestItems = mutableMapOf<String, ServiceProcessorInfo>()

    /**
     * Not synchronized: it runs in a coroutine and works on a copy of the table. The first pass
     * inserts a Service row for each manifest ID that has no row, and the second deletes each row
     * whose ID is not in the copy. For example, with a manifest of {a, b} and rows {b, c}, it
     * inserts a and deletes c. With an empty table, every row is deleted.
     */
    suspend fun refreshServicesFromDatabase() {
        // a copy, as the manifest may be reloaded meanwhile
        val manifestItems = getManifestItems()
        for (serviceId in manifestItems.keys) {
            // The DAO is looked up again on each iteration, and if there is no database the ID is
            // skipped without any error.
            val dao = AccountMeterState.database?.getServiceDao()
            if (dao != null) {
                val existingService = dao.getServiceById(serviceId)
                if (existingService == null) {
                    // service doesn't exist, create it
                    try {
                        val service = Service(serviceId)
                        dao.insert(service)
                    } catch (ce: Exception) {
                        // An insert failure is logged for that service only, and the loop moves on
                        // to the next ID.
                        AccountLogger.logError(serviceId, "ServiceProcessorManifest - ServiceDao error: {1}", ce.toString())
                    }
                }
            }
        }

        // remove services that are no longer in the manifest
        val allServices = AccountMeterState.database?.getServiceDao()?.getServices()
        if (allServices != null) {
            for (service in allServices) {
                val serviceId = service.id
                if (manifestItems[serviceId] == null) {
                    AccountMeterState.database?.getServiceDao()?.delete(service)
                }
            }
        }
    }

    /**
     * Script names come from the service ID alone, so "mail" becomes "mail.js", and this must
     * match the name that isManifestValid downloads to.
     */
    private fun processorFileName(serviceId: String) : String {
        return serviceId + ".js"
    }

    private fun iconFileName(serviceId: String) : String {
        return serviceId + ".png"
    }

    /**
     * Compares canonical paths, so a name only passes if it resolves directly inside the processor
     * directory. "../x.js" resolves to a parent outside that directory, and "sub/x.js" has "sub"
     * as its parent, so both return false.
     */
    private fun isInProcessorDir(fileName: String): Boolean {
        val baseDir = ContextProvider.applicationContext.getDir("rushsdk_serviceProcessors", Context.MODE_PRIVATE).canonicalFile
        val file = File(baseDir, fileName).canonicalFile
        return file.parentFile == baseDir
    }

    /**
     * Runs on the calling thread while holding the lock, including the network requests made here
     * and in isManifestValid. When any step fails, the settings are left unchanged, so the next
     * call tries again.
     */
    @Synchronized
    fun updateManifest() {
        val newManifestUrl = AccountMeterSettings.serviceProcessorManifestUrl;
        val newManifestUrlOverride = AccountMeterSettings.serviceProcessorManifestUrlDebugOverride;
        val oldManifestUrl = InternalSettings.lastServiceProcessorManifestUrlLoaded;
        val oldSdkVersion = InternalSettings.sdkVersionWhenManifestLoaded
        val serverGroupId = AccountMeterSettings.serverGroupId

        // On the development server group, use the manifest override URL instead of the manifest URL, if available.
        val effectiveManifestUrl: String? = if (serverGroupId == "dev.sdk-servers.example" && !newManifestUrlOverride.isNullOrEmpty()) {
            newManifestUrlOverride
        } else {
            newManifestUrl
        }

        // Re-runs when either the URL or the SDK version differs from what was last recorded. On a
        // first run the stored SDK version does not equal "3.0.0", so the download is attempted.
        if (effectiveManifestUrl != oldManifestUrl || "3.0.0" != oldSdkVersion) {

            // A null or empty effective URL takes the removal branch below instead of downloading.
            if (!effectiveManifestUrl.isNullOrEmpty()) {

                // Try to download a new manifest
                Logger.logDebug("ServiceProcessorManifest downloading manifest")
                val request = GetRequest(effectiveManifestUrl)
                val response = request.execute() as HttpResponse
                if (response.isSuccessful) {
                    Logger.logDebug("ServiceProcessorManifest manifest download succeeded")
                    val manifestBody = response.body
                    // filter based on which version of the SDK is installed
                    val filteredManifestBody = filterManifestForSdk(manifestBody)

                    // if it could be parsed and filtered,
                    if (filteredManifestBody != null) {
                        val manifestContent = String(filteredManifestBody, Charsets.UTF_8)
                        // Validation also downloads and saves every script and icon the manifest
                        // references, so a single failed download rejects the whole manifest.
                        val isManifestValid = isManifestValid(manifestContent)

                        // if it is valid, store it
                        if (isManifestValid) {
                            Logger.logDebug("ServiceProcessorManifest file download succeeded")
                            // The filtered bytes are stored, not the raw response, so later loads
                            // see only the supported entries.
                            InternalFileStore.writeFile(
                                "rushsdk_serviceProcessors",
                                "manifest",
                                filteredManifestBody
                            )
                            Logger.logDebug("ServiceProcessorManifest store manifest succeeded")
                            // load the new manifest from storage
                            loadStoredManifest()

                            // and note that it has been successfully downloaded and loaded
                            InternalSettings.apply {
                                // Recorded only after storing and reloading, which is what stops
                                // later calls with the same URL and SDK version from downloading
                                // again.
                                lastServiceProcessorManifestUrlLoaded = effectiveManifestUrl
                                sdkVersionWhenManifestLoaded = "3.0.0"
                            }
                        }
                    }
                }
            } else {
                // Remove SPs and the manifest
                // remove service processors
                val files = ContextProvider.applicationContext.getDir("rushsdk_serviceProcessors", Context.MODE_PRIVATE).listFiles()
                if (files != null) {
                    for (file in files) {
                        file.delete()
                    }
                }

                // remove the manifest items
                manifestItems.clear()

                // Reloading rebuilds the table from whatever manifest is still stored and starts
                // the database pass that removes rows for services no longer listed.
                loadStoredManifest()

                // note that removal has been successfully executed
                InternalSettings.apply {
                    // Empty strings are recorded as the loaded URL and SDK version.
                    lastServiceProcessorManifestUrlLoaded = ""
                    sdkVersionWhenManifestLoaded = ""
                }
            }
        }
    }

    /**
     * Empties the table first, then refills it from the stored manifest. service_id, display_name,
     * display_index, sync_interval_mins and processor_file_url are required with exact types. A
     * missing field or wrong type throws out of this method, leaving only the entries read so far.
     */
    @Synchronized
    fun loadStoredManifest() {
        // clear out any existing manifest data
        manifestItems.clear()

        // If our stored manifest exists, load it
        if (ServiceProcessorFileStore.serviceManifestExists()) {
            val manifestBody = ServiceProcessorFileStore.loadServiceManifest()
            if (manifestBody != null) {
                val obj = JSONTokener(manifestBody).nextValue() as JSONObject
                val processorsArray = obj.getJSONArray("processors")
                val length: Int = processorsArray.length()
                for (i in 0 until length) {
                    val manifestItem = processorsArray.get(i) as JSONObject
                    val serviceId = manifestItem.get("service_id") as String
                    val displayName = manifestItem.get("display_name") as String
                    val displayIndex = manifestItem.get("display_index") as Int
                    val syncIntervalMins = manifestItem.get("sync_interval_mins") as Int
                    val processorFileUrl = manifestItem.get("processor_file_url") as String
                    // Optional fields get defaults: color becomes "#000000", while version and
                    // required_sdk_version become org.json's empty-string default.
                    val color = manifestItem.optString("color", "#000000")
                    val serviceProcessorVersion = manifestItem.optString("version")
                    val requiredSdkVersion = manifestItem.optString("required_sdk_version")

                    // Reading max_sync_time_secs falls back to -1 when the field is missing or is
                    // not an Int.
                    val maxSyncTimeSecs: Int = try {
                        manifestItem.get("max_sync_time_secs") as Int
                    } catch (e: Exception) {
                        Logger.logInfo("ServiceProcessorManifest max sync time is not set for $serviceId: $e")
                        -1
                    }

                    // Any value other than "desktop", including a missing field, maps to Mobile.
                    val defaultLoginUa = if (manifestItem.optString("default_login_user_agent") == "desktop") DeviceType.Desktop else DeviceType.Mobile
                    val defaultSyncUa = if (manifestItem.optString("default_sync_user_agent") == "desktop") DeviceType.Desktop else DeviceType.Mobile

                    Logger.logInfo("ServiceProcessorManifest got manifest item for $serviceId, version:$serviceProcessorVersion")

                    val processorFileName = if (processorFileUrl.startsWith("assets://")) {
                        processorFileUrl
                    } else {
                        processorFileName(serviceId)
                    }
                    val iconFileName = iconFileName(serviceId)

                    val manifestInfo = ServiceProcessorInfo(
                        displayName,
                        displayIndex,
                        processorFileName,
                        iconFileName,
                        syncIntervalMins,
                        maxSyncTimeSecs,
                        color,
                        serviceProcessorVersion,
                        requiredSdkVersion,
                        defaultLoginUa,
                        defaultSyncUa,
                    )
                    // If two filtered entries share a service ID and the same highest version,
                    // both reach this loop and the last one wins.
                    manifestItems[serviceId] = manifestInfo
                }
            }
        }

        // refresh our view of the Services DAO in the background
        AccountMeterState.applicationScope.launch {
            refreshServicesFromDatabase()
        }
    }

    /**
     * Returns "" for an unknown service, for a name that does not resolve inside the processor
     * directory, or when the store returns null for the file.
     */
    @Synchronized
    fun readProcessorFileContent(serviceId: String): String {
        val fileName = manifestItems[serviceId]?.javaScriptFile
        return if (fileName != null) {
            if (fileName.startsWith("assets://")) {
                val assetName = fileName.substring(9)
                ContextProvider.applicationContext.assets.open(assetName).bufferedReader().use { it.readText() }
            } else if (!isInProcessorDir(fileName)) {
                ""
            } else {
                InternalFileStore.readTextFile(
                    "rushsdk_serviceProcessors",
                    fileName,
                ) ?: ""
            }
        } else ""
    }

    @Synchronized
    fun getManifestItems(): Map<String, ServiceProcessorInfo> = HashMap(manifestItems)

    @Synchronized
    fun getServiceProcessorInfo(serviceId: String): ServiceProcessorInfo? = manifestItems[serviceId]

    @Synchronized
    fun getVersion(serviceId: String): String? {
        return manifestItems[serviceId]?.serviceProcessorVersion
    }


    @Synchronized
    fun getSyncIntervalMins(serviceId: String): Int {
        // Unknown services report an interval of 0.
        return manifestItems[serviceId]?.syncIntervalMins ?: 0
    }

    @Synchronized
    fun getSyncUserAgent(serviceId: String): DeviceType {
        // Unknown services default to Mobile, matching the default used when parsing.
        return manifestItems[serviceId]?.defaultSyncUserAgentType ?: DeviceType.Mobile
    }


    /**
     * Walks the entries in order, downloading each entry's script and then its icon, and stops at
     * the first failure. Unlike loading, this step requires icon_url. Any parse or cast error
     * makes the manifest invalid.
     */
    private fun isManifestValid(manifestBody: String): Boolean {
        try {
            val manifestData = JSONTokener(manifestBody).nextValue() as JSONObject
            val processorsArray = manifestData.getJSONArray("processors")
            val length: Int = processorsArray.length()
            var i = 0
            while (i < length) {
                val manifestItem = processorsArray.get(i) as JSONObject
                val serviceId = manifestItem.get("service_id") as String
                val processorFileUrl = manifestItem.get("processor_file_url") as String
                val iconFileUrl = manifestItem.get("icon_url") as String

                val processorFileName = processorFileName(serviceId)
                if (!downloadProcessorFile(serviceId, processorFileUrl, processorFileName)) {
                    // File was not downloaded successfully
                    return false
                }

                val iconFileName = iconFileName(serviceId)
                if (!downloadProcessorFile(serviceId, iconFileUrl, iconFileName)) {
                    // File was not downloaded successfully
                    return false
                }

                i++
            }
        } catch (e: java.lang.Exception) {
            AccountLogger.logVerbose(null, "ServiceProcessorManifest error parsing manifest: " + e.message)
            // If manifest could not be parsed, it is invalid
            return false
        }
        return true
    }

    /**
     * Returns true when the file is available locally or is served from bundled assets. It returns
     * false when the name falls outside the processor directory, when the request fails, or when
     * the response has no body.
     */
    private fun downloadProcessorFile(
        serviceId: String?,
        processorFileUrl: String?,
        processorFileName: String
    ): Boolean {
        Logger.logInfo("ServiceProcessorManifest downloading file $processorFileName from $processorFileUrl")
        if (!processorFileUrl!!.startsWith("assets://")) {
            // The name is checked before any request is sent. For example, a service_id of "../x"
            // produces "../x.js", which fails the check and rejects the whole manifest.
            if (!isInProcessorDir(processorFileName)) {
                return false
            }
            val request = GetRequest(processorFileUrl)
            val response = request.execute() as HttpResponse
            if (response.isSuccessful) {
                Logger.logInfo("ServiceProcessorManifest download of " + processorFileName + " succeeded for " + serviceId)
                val body = response.body

                // A successful response with a null body still counts as a failed download.
                return if (body != null) {
                    ServiceProcessorFileStore.saveServiceProcessorFile(
                        processorFileName,
                        body,
                    )
                    true
                } else {
                    false
                }
            } else {
                return false
            }
        } else {
            // Asset processor files are read from the bundled assets, so no local copy is saved. Return true here since no download
            // is performed (so the download counts as successful.)
            Logger.logInfo("ServiceProcessorManifest downloadFile skipping file from assets: " + processorFileName)
            return true
        }
    }

    /**
     * Works in two passes: the first records the highest supported processor version for each
     * service, and the second keeps only the entries whose version string equals that highest
     * version. For example, take mail 1.1.0 with no requirement, mail 1.2.0 needing SDK 2.0.0, and
     * mail 1.3.0 needing 4.0.0. If isAtLeast rejects 4.0.0 for SDK 3.0.0, only the 1.2.0 entry is
     * kept.
     */
    private fun filterManifestForSdk(manifestBody: ByteArray?): ByteArray? {
        if (manifestBody == null) { return null }
        try {
            val manifestContent = String(manifestBody, Charsets.UTF_8)
            val manifestData = JSONTokener(manifestContent).nextValue() as JSONObject
            val processorsArray = manifestData.getJSONArray("processors")
            Logger.logInfo("ServiceProcessorManifest: Searching manifest for processors supported by SDK 3.0.0")

            // Build array of service IDs and the maximum processor version for that service ID that is supported by the SDK
            val serviceMaxVersionMap = mutableMapOf<String, String>()
            val sdkVersion = VersionNumber("3.0.0")
            for (i in 0 until processorsArray.length()) {
                val manifestItem = processorsArray.get(i) as JSONObject
                val serviceId = manifestItem.get("service_id") as String
                // A missing version is treated as "0.0.0", both here and in the second pass, so
                // the two passes compare the same strings.
                val serviceProcessorVersion = manifestItem.optString("version", "0.0.0")
                val requiredSdkVersion = manifestItem.optString("required_sdk_version")
                // Doesn't matter if a service processor file is compatible with the SDK if there is no specified required version for the SDK.
                // In fact, if there is no version at all, count that as compatible just for good measure.
                if (requiredSdkVersion?.isNotEmpty() != true || requiredSdkVersion == "null" || sdkVersion.isAtLeast(VersionNumber(requiredSdkVersion))) {
                    Logger.logInfo("ServiceProcessorManifest: Found supported processor for $serviceId that requires SDK $requiredSdkVersion")
                    if (serviceMaxVersionMap.containsKey(serviceId)) {
                        val serviceMaxVersion = serviceMaxVersionMap[serviceId] ?: "0.0.0"
                        // Because the test is isAtLeast, a later entry with an equal version also
                        // replaces the stored string.
                        if (VersionNumber(serviceProcessorVersion).isAtLeast(VersionNumber(serviceMaxVersion))) {
                            Logger.logInfo("ServiceProcessorManifest: Found better match for $serviceId with processor version $serviceProcessorVersion")
                            serviceMaxVersionMap[serviceId] = serviceProcessorVersion
                        }
                    } else {
                        Logger.logInfo("ServiceProcessorManifest: Found first match for $serviceId with processor version $serviceProcessorVersion")
                        serviceMaxVersionMap[serviceId] = serviceProcessorVersion
                    }
                } else {
                    Logger.logInfo("ServiceProcessorManifest: Found unsupported processor for $serviceId that requires SDK $requiredSdkVersion")
                }
            }

            // Build custom manifest that only includes processors that are supported by the SDK
            Logger.logInfo("ServiceProcessorManifest: Building new manifest for processors supported by SDK $sdkVersion")
            val customManifestArray = JSONArray()
            for (i in 0 until processorsArray.length()) {
                val manifestItem = processorsArray.get(i) as JSONObject
                val serviceId = manifestItem.get("service_id") as String
                val serviceProcessorVersion = manifestItem.optString("version", "0.0.0")
                // Matching compares strings exactly, so "1.2" and "1.2.0" do not match here even
                // when isAtLeast treats them as equal.
                if (serviceMaxVersionMap[serviceId] == serviceProcessorVersion) {
                    AccountLogger.logVerbose(null, "ServiceProcessorManifest: Adding $serviceId processor with version $serviceProcessorVersion to custom manifest")
                    customManifestArray.put(manifestItem)
                } else {
                    AccountLogger.logVerbose(null, "ServiceProcessorManifest: Not adding $serviceId processor with version $serviceProcessorVersion to custom manifest")
                }
            }

            // Now produce a new representation of the manifest
            val customManifest = JSONObject()
            // The output keeps only the "processors" key, so any other top-level keys from the
            // downloaded manifest are dropped.
            customManifest.put("processors", customManifestArray)
            val resultManifest = customManifest.toString()
            return resultManifest.toByteArray(Charsets.UTF_8)
        } catch (e: java.lang.Exception) {
            // Any parse or cast error is logged and ends in a null result, which updateManifest
            // treats as there being no manifest to store.
            AccountLogger.logVerbose(null, "ServiceProcessorManifest error parsing manifest: " + e.message)
        }
        return null
    }
}
