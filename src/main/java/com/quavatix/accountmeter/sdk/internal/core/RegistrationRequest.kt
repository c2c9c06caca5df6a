/*
 * Registers a user with the server and, on success, wipes all local settings and DGP files and
 * rebuilds them from the response. register checks its inputs, sends the request with a fresh
 * nonce and branches on the returned ApiStatus; only a successful status reaches
 * handleRegistrationOkAndConfig. Each path that returns normally ends in exactly one call to
 * onSuccess or onError. register is synchronized, so concurrent calls on one instance run one
 * after another and do not interleave their use of nonce.
 */
package com.quavatix.accountmeter.sdk.internal.core

import com.quavatix.accountmeter.sdk.internal.files.HtmlFileStore
import com.quavatix.accountmeter.sdk.internal.network.PostRequest
import com.quavatix.accountmeter.sdk.internal.network.RegistrationResponse
import com.quavatix.accountmeter.sdk.internal.network.ApiStatus
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.ServiceProcessorManifest
import com.quavatix.accountmeter.sdk.internal.settings.AccountMeterSettings
import com.quavatix.accountmeter.sdk.internal.settings.DiagnosticSettings
import com.quavatix.accountmeter.sdk.internal.settings.InternalSettings
import com.quavatix.accountmeter.sdk.internal.settings.LegalDocumentSettings
import com.quavatix.accountmeter.sdk.internal.settings.SettingsEditor
import com.quavatix.accountmeter.sdk.internal.strings.AppStringsManager
import com.quavatix.accountmeter.sdk.internal.utils.ClockSync
import com.quavatix.accountmeter.sdk.internal.utils.Logger
import com.quavatix.accountmeter.sdk.internal.utils.UuidGenerator

/**
 * Registration Sequence
 * =====================
 *
 * 1. call the registration API
 * 2. reset all settings and delete all DGP files
 * 3. get settings
 * 4. clear and download the html pages
 * 5. store the client data
 * 6. sync the clock with the server
 * 7. download app strings and service processors
 * 8. store the registration nonce
 */
class RegistrationRequest (
    val userExternalId: String?,
    val userName: String?,
    val onSuccess: () -> Unit,
    val onError: (String) -> Unit) {

    /**
     * Replaced on each register call; it is sent in the request and, after a successful setup,
     * stored through InternalSettings.storeTotpSecret.
     */
    var nonce: ByteArray? = null

    ////////////////////////////////////////////////////////////

    @Synchronized fun register() {

        // validate inputs
        val registrationUrl = AccountMeterSettings.getString("urlRegistration")
        // Only null is rejected here; an empty URL passes on to the request.
        if (registrationUrl == null) {
            onError("Invalid registration URL")
            return
        }

        // One identifier is enough; the request is refused only when both are null.
        if (userName == null && userExternalId == null) {
            onError("Invalid credentials")
            return
        }

        // register
        Logger.logInfo("Registration sequence: calling registration API")
        nonce = UuidGenerator.generateUuidBytes()

        // When both identifiers are given, userName wins and userExternalId is not sent.
        val registrationRequest =
            if (userName == null)
                PostRequest(registrationUrl, userExternalId, null, nonce!!)
            else
                PostRequest(registrationUrl, null, userName, nonce!!)
        val response = registrationRequest.post(registrationUrl)
        val responseParser = RegistrationResponse(response)
        Logger.logInfo("Registration sequence: register API returned ${responseParser.status}")

        val status = responseParser.status
        when (status) {
            ApiStatus.SUCCESSFUL -> handleRegistrationOkAndConfig(responseParser)
            ApiStatus.INVALID_RESPONSE -> onError("Invalid response")
            ApiStatus.INVALID_CREDENTIALS -> onError("Invalid credentials")
            ApiStatus.NETWORK_ERROR -> onError("Network unavailable")
            else -> onError("Unknown error")
        }
    }

    /**
     * The stores are reset before settings are fetched because the fetch refills what was just
     * cleared, so the client key comes from the response rather than from the wiped clientId. If
     * any later step fails, the settings and DGP files are already gone and no clientId is stored.
     */
    private fun handleRegistrationOkAndConfig(responseParser: RegistrationResponse) {

        val clientKey = responseParser.clientKey
        val displayName = responseParser.displayName
        val panelistId = responseParser.panelistId

        var configOk = true

        // reset settings & locals
        Logger.logInfo("Registration sequence: resetting settings")
        AccountMeterSettings.resetAll()
        InternalSettings.resetAll()
        DiagnosticSettings.resetAll()
        LegalDocumentSettings.resetAll()

        // delete all files
        Logger.logInfo("Registration sequence: deleting all files")
        DeviceInfo.dgpStore.clear()

        // get settings
        Logger.logInfo("Registration sequence: calling get settings API")
        configOk = configOk && AccountMeterSettings.updateSettings(clientKey)

        Logger.logInfo("Registration sequence: get settings API returned ${configOk}")

        if (configOk) {
            Logger.logInfo("Registration sequence: downloading HTML files")
            // LegalDocumentSettings was reset above, so no URL is stored and every configured
            // document is downloaded again into the emptied store.
            HtmlFileStore.clearHtmlFiles()
            configOk = configOk && LegalDocumentsDownloader.downloadLegalDocuments()
        }

        // update client key, display name & panelist id
        if (configOk) {

            Logger.logDebug("Registration sequence: storing registration settings")
            val store = AccountMeterSettings.store
            val editor = SettingsEditor(AccountMeterSettings, store)

            // store client/panelist data
            displayName?.let { editor.putString("displayName", displayName) }
            // Null values are not written and keep their reset state.
            panelistId?.let { editor.putString("panelistId", panelistId) }
            // Until clientId is stored, MonitorManager.uploadDgpFilesBlocking skips uploading DGP
            // files.
            clientKey?.let { editor.putString("clientId", clientKey) }
            editor.apply()

            // post-settings tasks: get app strings etc
            Logger.logDebug("Registration sequence: performing time sync")
            // These steps repeat PostSyncTasks.runPostSyncTasks except the legal document step,
            // which already ran above, so legal-document listeners are not notified during
            // registration.
            ClockSync.syncWithServer()
            Logger.logDebug("Registration sequence: downloading app strings")
            AppStringsManager.checkForUpdatesBlocking()
            Logger.logDebug("Registration sequence: downloading service processors")
            ServiceProcessorManifest.updateManifest()

            // store the registration nonce
            InternalSettings.storeTotpSecret(nonce)

            // Called only after the nonce has been stored.
            onSuccess()
            return
        }
        else {
            // A failure in either the settings fetch or a document download gets this same
            // message.
            onError("Network unavailable")
            return
        }
    }
}
