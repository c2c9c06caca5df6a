/*
 * Keeps local HTML copies of four documents in step with the URLs set in AccountMeterSettings.
 * Each one is fetched through downloadIfChanged, and LegalDocumentSettings records the URL last
 * fetched, plus a SHA-256 hash and version for terms and privacy. Documents are handled in a fixed
 * order and the first failure stops the rest; the failed document's URL is not recorded, so the
 * next run retries it. PostSyncTasks compares the stored hashes before and after a run and, on a
 * change, calls every entry in listeners while holding this object's monitor.
 */
package com.quavatix.accountmeter.sdk.internal.core

import com.quavatix.accountmeter.sdk.internal.files.HtmlFileStore
import com.quavatix.accountmeter.sdk.internal.network.ConfigRequest
import com.quavatix.accountmeter.sdk.internal.network.HttpResponse
import com.quavatix.accountmeter.sdk.internal.settings.AccountMeterSettings
import com.quavatix.accountmeter.sdk.internal.settings.LegalDocumentSettings
import com.quavatix.accountmeter.sdk.internal.settings.SettingsEditor
import com.quavatix.accountmeter.sdk.internal.utils.LegalDocumentParser
import com.quavatix.accountmeter.sdk.internal.utils.Logger
import com.quavatix.accountmeter.sdk.internal.utils.Sha256Hasher

/**
 * Downloads legal documents (terms, privacy policy, licence, FAQ) from their
 * configured URLs, when they change, and records what was downloaded in
 * [LegalDocumentSettings].
 */
object LegalDocumentsDownloader {

    /**
     * A fun interface, so a lambda can be registered as a listener.
     */
    fun interface LegalDocsListener {
        fun onLegalDocsUploaded()
    }

    /**
     * This is a plain mutable list; PostSyncTasks iterates it inside
     * synchronized(LegalDocumentsDownloader), so changes made under the same lock cannot overlap
     * that iteration.
     */
    val listeners = mutableListOf<LegalDocsListener>()

    /**
     * Downloads the legal documents whose URLs have changed, in order, stopping at
     * the first failed download. Returns true if all documents are up to date,
     * false otherwise.
     */
    fun downloadLegalDocuments(): Boolean {
        // Terms
        var ourLastKnownUrl = LegalDocumentSettings.getString("downloadedTermsUrl")
        val termsUrl = AccountMeterSettings.getString("termsUrl")
        // This is also true when nothing was downloaded, so the bookkeeping below runs on every
        // call and rewrites the same values when the file is unchanged.
        val termsOk = downloadIfChanged(termsUrl, ourLastKnownUrl, "terms.html")
        if (termsOk) {
            val termsHtml = HtmlFileStore.readHtmlFile("terms.html")
            // If the file cannot be read, no URL is recorded, so a freshly downloaded document is
            // fetched again on the next run.
            if (termsHtml != null) {
                // This hash is what PostSyncTasks compares before and after a run to decide
                // whether to notify listeners.
                val digest = Sha256Hasher.sha256(termsHtml)
                val termsVersion = LegalDocumentParser.extractLicenceVersion(termsHtml)
                val le = SettingsEditor(LegalDocumentSettings, LegalDocumentSettings.store)
                le.putString("downloadedTermsUrl", termsUrl ?: "")
                le.putString("downloadedTermsHash", digest ?: "")
                le.putString("downloadedTermsVersion", termsVersion)
                le.apply()
            }
        }

        // Nesting enforces the order terms, privacy, licence, FAQ; each step is tried only after
        // the one before it succeeded.
        if (termsOk) {
            // Privacy policy
            ourLastKnownUrl = LegalDocumentSettings.getString("downloadedPrivacyPolicyUrl")
            val privacyUrl = AccountMeterSettings.getString("privacyPolicyUrl")
            val privacyOk = downloadIfChanged(privacyUrl, ourLastKnownUrl, "privacy.html")
            if (privacyOk) {
                val privacyHtml = HtmlFileStore.readHtmlFile("privacy.html")
                if (privacyHtml != null) {
                    val digest = Sha256Hasher.sha256(privacyHtml)
                    val privacyVersion = LegalDocumentParser.extractLicenceVersion(privacyHtml)
                    val le = SettingsEditor(LegalDocumentSettings, LegalDocumentSettings.store)
                    le.putString("downloadedPrivacyPolicyUrl", privacyUrl ?: "")
                    le.putString("downloadedPrivacyHash", digest ?: "")
                    le.putString("downloadedPrivacyVersion", privacyVersion)
                    le.apply()
                }
            }

            if (privacyOk) {
                // Licence
                ourLastKnownUrl = LegalDocumentSettings.getString("downloadedLicenceUrl")
                val licenceUrl = AccountMeterSettings.getString("licenceUrl")
                val licenceOk = downloadIfChanged(licenceUrl, ourLastKnownUrl, "licence.html")
                if (licenceOk) {
                    // Licence and FAQ record only their URL, with no hash, so a change to them
                    // alone never triggers listener notification.
                    LegalDocumentSettings.edit().also { it.putString("downloadedLicenceUrl", licenceUrl ?: "") }.apply()
                }

                if (licenceOk) {
                    // FAQ
                    ourLastKnownUrl = LegalDocumentSettings.getString("downloadedFaqUrl")
                    val faqUrl = AccountMeterSettings.getString("faqUrl")
                    val faqOk = downloadIfChanged(faqUrl, ourLastKnownUrl, "faq.html")
                    if (faqOk) {
                        LegalDocumentSettings.edit().also { it.putString("downloadedFaqUrl", faqUrl ?: "") }.apply()
                    }

                    if (faqOk) {
                        // Reached only when all four steps succeeded or were skipped as unchanged
                        // or unconfigured.
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Downloads a document from [url] to [filename] if the URL has changed.
     * Returns false if the download failed, true otherwise.
     */
    fun downloadIfChanged(url: String?, ourLastKnownUrl: String?, filename: String): Boolean {
        // Defaults to success, so a null or empty URL, or one equal to the last downloaded, skips
        // the request and does not stop the documents after it.
        var result = true
        // Only download if we have a URL and it isn't the last one downloaded
        if (!url.isNullOrEmpty() && url != ourLastKnownUrl) {
            Logger.logInfo("Downloading $filename from $url")
            // The request runs on the calling thread and its response is used directly; exceptions
            // from it are not caught here.
            val response = ConfigRequest(url).execute() as HttpResponse
            val body = response.body
            // A successful status with no body counts as a failure, and the existing file is left
            // as it was.
            if (response.isSuccessful && body != null) {
                HtmlFileStore.saveHtmlFile(filename, body)
            } else {
                Logger.logError("Failed to download $filename from $url")
                result = false
            }
        }
        return result
    }
}
