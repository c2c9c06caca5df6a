package com.quavatix.accountmeter.sdk.internal.core

import com.quavatix.accountmeter.sdk.internal.serviceprocessors.ServiceProcessorManifest
import com.quavatix.accountmeter.sdk.internal.settings.LegalDocumentSettings
import com.quavatix.accountmeter.sdk.internal.strings.AppStringsManager
import com.quavatix.accountmeter.sdk.internal.utils.ClockSync
import com.quavatix.accountmeter.sdk.internal.utils.Logger

/**
 * Runs the tasks that must be performed after settings data has been fetched
 * from the server: time sync, app strings, legal documents and service processors.
 */
internal object PostSyncTasks {

    fun runPostSyncTasks() {
        ClockSync.syncWithServer()
        Logger.logDebug("Time sync complete")
        AppStringsManager.checkForUpdatesBlocking()

        // Download the legal documents that changed and notify the listeners
        // if the terms or privacy policy content changed.
        val oldTermsHash = LegalDocumentSettings.getString("downloadedTermsHash")
        val oldPrivacyHash = LegalDocumentSettings.getString("downloadedPrivacyHash")
        LegalDocumentsDownloader.downloadLegalDocuments()
        val newTermsHash = LegalDocumentSettings.getString("downloadedTermsHash")
        val newPrivacyHash = LegalDocumentSettings.getString("downloadedPrivacyHash")
        if (oldTermsHash != newTermsHash || oldPrivacyHash != newPrivacyHash) {
            // Listeners run on the calling thread while the lock is held.
            synchronized(LegalDocumentsDownloader) {
                for (listener in LegalDocumentsDownloader.listeners) {
                    listener.onLegalDocsUploaded()
                }
            }
        }

        // This runs whatever the outcome of the legal document download.
        ServiceProcessorManifest.updateManifest()
    }
}
