package com.quavatix.usagemonitor.android.core

import android.net.Uri
import com.quavatix.usagemonitor.android.dgp.DgpDiagnostics
import com.quavatix.usagemonitor.android.files.FileManager
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.localservice.LocalServiceLauncher
import com.quavatix.usagemonitor.android.network.HttpResponse
import com.quavatix.usagemonitor.android.network.SystemInfoGetRequest
import com.quavatix.usagemonitor.android.settings.DiagnosticSettings
import com.quavatix.usagemonitor.android.settings.LegalDocumentSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.LegalDocumentParser
import com.quavatix.usagemonitor.android.utils.RMLog
import com.quavatix.usagemonitor.android.utils.Sha256Hasher
import com.quavatix.usagemonitor.android.utils.VirtualClock

object LegalDocumentsManager {

    enum class RevisionLevel {
        None, Minor, Standard, Major
    }

    private val observers = mutableListOf<Task>()

    /**
     * Reads the `revision_type` query parameter from a legal document URL.
     * Returns Major, Minor, or Standard based on the parameter value.
     * If the query parameter is missing or unknown, defaults to Standard.
     */
    private fun getRevisionLevel(url: String): RevisionLevel {
        val uri = Uri.parse(url)
        val revisionType = uri.getQueryParameter("revision_type")
        // The match is exact and case-sensitive, so "Major" or "MAJOR" falls through to Standard,
        // as does a missing parameter.
        return when (revisionType) {
            "major" -> RevisionLevel.Major
            "minor" -> RevisionLevel.Minor
            else -> RevisionLevel.Standard
        }
    }

    /**
     * Determines the revision level for a document by comparing the current
     * downloaded URL with the last accepted URL.
     *
     * - If the downloaded URL is empty or equals the accepted URL: return None (no change)
     * - If the accepted URL is empty/absent (first acceptance): return Major
     * - If pauseMonitoringOnLegalsUrlChange is ON: return Major
     * - If pauseMonitoringOnLegalsUrlChange is OFF: use the revision level from the downloaded URL
     */
    private fun resolveRevision(downloadedUrl: String?, acceptedUrl: String?): RevisionLevel {
        // Get URLs as non-null strings
        val downloaded: String
        // Null and empty are both normalised to "", so a null stored value and an empty one
        // compare equal below.
        if (downloadedUrl != null && !downloadedUrl.isEmpty()) {
            downloaded = downloadedUrl
        } else
        {
            downloaded = ""
        }
        val accepted: String
        if (acceptedUrl != null && !acceptedUrl.isEmpty()) {
            accepted = acceptedUrl
        } else
        {
            accepted = ""
        }

        // With no downloaded URL there is nothing to accept, so no revision is reported even when
        // an acceptance exists.
        if (downloaded.isEmpty() || (downloaded == accepted)) {
            return RevisionLevel.None
        }

        // Accepted is empty before the first acceptance and again after clearAcceptance removes
        // the key.
        if (accepted.isEmpty()) {
            // First acceptance (no previous URL stored); always Major
            return RevisionLevel.Major
        }

        if (PassiveSettings.getBoolean("pauseMonitoringOnLegalsUrlChange")) {
            // Any change in URL leads to Major
            return RevisionLevel.Major
        } else {
            // When False, use the revision-level determined from the URL itself
            return getRevisionLevel(downloadedUrl!!)
        }
    }

    /**
     * Downloads a legal document if its URL has changed from what was last stored.
     *
     * @param url      The resolved URL for the document (may be null if not configured)
     * @param storedUrl The URL stored in LegalDocumentSettings under the corresponding key
     * @param filename  The local filename to save to (e.g. "faq.html")
     * @return true if the document was downloaded or was already up-to-date, false on failure
     */
    private fun downloadDocument(url: String?, storedUrl: String?, filename: String): Boolean {
        // A missing URL counts as success, so an unconfigured document never makes
        // downloadAllDocuments fail. Comparing with storedUrl skips the network call when the same
        // URL was already fetched.
        if (url == null || url.isEmpty() || (url == storedUrl)) {
            // No URL configured or already downloaded
            return true
        }

        RMLog.logV("Downloading " + filename + " from " + url)
        // The result is cast to HttpResponse, so fetch must return that type here or a
        // ClassCastException is thrown.
        val response = SystemInfoGetRequest(url).fetch() as HttpResponse
        val htmlContent = response.body
        if (response.isSuccessful && (htmlContent != null)) {
            FileManager.saveFile("htmlFiles", filename, htmlContent)
            return true
        }

        RMLog.logE("Failed to download " + filename + " from " + url)
        return false
    }

    /**
     * Downloads the FAQ document from faqUrl.
     * @return true on success, false on failure
     */
    private fun downloadFaq(): Boolean {
        val storedFaqUrl = LegalDocumentSettings.getString("downloadedFaqUrl")
        val faqUrl = PassiveSettings.getString("faqUrl")

        val success = downloadDocument(faqUrl, storedFaqUrl, "faq.html")
        if (success) {
            val editor = LegalDocumentSettings.editor
            // The stored URL is rewritten even when nothing was downloaded. A null faqUrl stores
            // "", so a URL configured later differs from it and is fetched.
            editor.set("downloadedFaqUrl", if (faqUrl != null) faqUrl else "")
            editor.commit()
        }
        return success
    }

    /**
     * Downloads the licence document from licenceUrl.
     * @return true on success, false on failure
     */
    private fun downloadLicence(): Boolean {
        val storedLicenceUrl = LegalDocumentSettings.getString("downloadedLicenceUrl")
        val licenceUrl = PassiveSettings.getString("licenceUrl")

        val success = downloadDocument(licenceUrl, storedLicenceUrl, "licence.html")
        if (success) {
            val editor = LegalDocumentSettings.editor
            editor.set("downloadedLicenceUrl", if (licenceUrl != null) licenceUrl else "")
            editor.commit()
        }
        return success
    }

    /**
     * Downloads the privacy policy document, records its hash and parsed version,
     * and stores download metadata in LegalDocumentSettings.
     * @return true on success, false on failure
     */
    private fun downloadPrivacyPolicy(): Boolean {
        val storedPrivacyUrl = LegalDocumentSettings.getString("downloadedPrivacyPolicyUrl")
        val privacyUrl = PassiveSettings.getString("privacyPolicyUrl")

        val success = downloadDocument(privacyUrl, storedPrivacyUrl, "privacy.html")
        if (success) {
            // The hash and version are taken from the file on disk. This also happens when the
            // download was skipped because the URL was unchanged, so the same values are written
            // again.
            val htmlContent = FileManager.readFileText("htmlFiles", "privacy.html")
            // If the file cannot be read, no metadata is written. The stored URL stays old and the
            // next call tries the download again.
            if (htmlContent != null) {
                val hash = Sha256Hasher.sha256Hex(htmlContent)
                val version = LegalDocumentParser.getLicenceDocumentVersion(htmlContent)

                val editor = LegalDocumentSettings.editor
                // When no privacy URL is configured, this stores "". resolveRevision then reports
                // None for the privacy policy.
                editor.set("downloadedPrivacyPolicyUrl", if (privacyUrl != null) privacyUrl else "")
                editor.set("downloadedPrivacyHash", if (hash != null) hash else "")
                editor.set("downloadedPrivacyVersion", version)
                editor.commit()
            }
        }
        return success
    }

    /**
     * Downloads the terms document, records its hash and parsed version,
     * and stores download metadata in LegalDocumentSettings.
     * @return true on success, false on failure
     */
    private fun downloadTerms(): Boolean {
        val storedTermsUrl = LegalDocumentSettings.getString("downloadedTermsUrl")
        val termsUrl = PassiveSettings.getString("termsUrl")

        val success = downloadDocument(termsUrl, storedTermsUrl, "terms.html")
        if (success) {
            val htmlContent = FileManager.readFileText("htmlFiles", "terms.html")
            if (htmlContent != null) {
                val hash = Sha256Hasher.sha256Hex(htmlContent)
                val version = LegalDocumentParser.getLicenceDocumentVersion(htmlContent)

                val editor = LegalDocumentSettings.editor
                editor.set("downloadedTermsUrl", if (termsUrl != null) termsUrl else "")
                editor.set("downloadedTermsHash", if (hash != null) hash else "")
                editor.set("downloadedTermsVersion", version)
                editor.commit()
            }
        }
        return success
    }

    /**
     * Determines the revision level of the privacy policy.
     */
    private fun getPrivacyRevision(): RevisionLevel {
        val downloaded = LegalDocumentSettings.getString("downloadedPrivacyPolicyUrl")
        val accepted = DiagnosticSettings.getString("acceptedPrivacyPolicyUrl")

        return resolveRevision(downloaded, accepted)
    }

    /**
     * Determines the revision level of the terms.
     */
    private fun getTermsRevision(): RevisionLevel {
        val downloaded = LegalDocumentSettings.getString("downloadedTermsUrl")
        val accepted = DiagnosticSettings.getString("acceptedTermsUrl")

        return resolveRevision(downloaded, accepted)
    }

    private fun isNotificationProviderMissing(): Boolean {
        return SDKCore.getNotificationProviderEx() == null
    }

    private fun requestRegistration() {
        LocalServiceLauncher.startMonitoringIfAllowed(ContextProvider.getApplicationContext(), "registration")
    }

    @Synchronized
    fun addObserver(observer: Task) {
        observers.add(observer)
    }

    fun clearAcceptance() {
        val editor = DiagnosticSettings.editor

        // Clear Terms acceptance fields
        editor.remove("acceptedTermsVirtualTime")
        editor.remove("acceptedTermsUrl")
        editor.remove("acceptedTermsHash")
        editor.remove("acceptedTermsVersion")

        // Clear Privacy Policy acceptance fields
        editor.remove("acceptedPrivacyVirtualTime")
        editor.remove("acceptedPrivacyPolicyUrl")
        editor.remove("acceptedPrivacyHash")
        editor.remove("acceptedPrivacyVersion")

        // The commit comes before notifying, so observers and registration read the cleared state.
        editor.commit()

        DgpDiagnostics.INSTANCE.resetLegalIncluded()
        notifyObservers()
        requestRegistration()
    }

    fun downloadAllDocuments(): Boolean {
        // The && chain short-circuits. A failed terms download means privacy, licence and FAQ are
        // not attempted on this call.
        return downloadTerms() &&
               downloadPrivacyPolicy() &&
               downloadLicence() &&
               downloadFaq()
    }

    fun hasAcceptedLegalDocuments(): Boolean {
        // Without a notification provider, the revision levels are ignored and only the stored
        // terms acceptance time is checked.
        if (isNotificationProviderMissing()) {
            // Without a notification provider, fall back to a simple check:
            // if the accepted terms virtual time is set, consider documents accepted.
            var utc = DiagnosticSettings.getLong("acceptedTermsVirtualTime")
            return utc > 0;
        }
        // Determine if either Terms or Privacy have a major revision requiring re-acceptance
        val termsRevision = getTermsRevision()
        val privacyRevision = getPrivacyRevision()

        // Minor and Standard revisions still count as accepted here; only Major blocks. This is
        // not the negation of needsReacceptance: a Standard revision makes both methods return
        // true.
        return termsRevision != RevisionLevel.Major &&
               privacyRevision != RevisionLevel.Major
    }

    /**
     * Downloads all legal documents and notifies observers when the terms or
     * privacy policy hash changed.
     */
    fun refreshDocuments() {
        val previousTermsHash = LegalDocumentSettings.getString("downloadedTermsHash")
        val previousPrivacyHash = LegalDocumentSettings.getString("downloadedPrivacyHash")
        // The boolean result is ignored. Success is judged only by whether either stored hash
        // changed.
        downloadAllDocuments()
        val currentTermsHash = LegalDocumentSettings.getString("downloadedTermsHash")
        val currentPrivacyHash = LegalDocumentSettings.getString("downloadedPrivacyHash")
        // The hashes change only when a file was re-read and its content differs, or when it was
        // read for the first time.
        if (previousTermsHash != currentTermsHash || previousPrivacyHash != currentPrivacyHash) {
            notifyObservers()
            // documents accepted before have changed: the user is asked to accept them again
            if (DiagnosticSettings.getLong("acceptedTermsVirtualTime") > 0 && needsReacceptance()) {
                SDKCore.getNotificationProviderEx()?.showLegalDocumentsUpdateNotification(ContextProvider.getApplicationContext())
            }
        }
    }

    fun needsReacceptance(): Boolean {
        if (isNotificationProviderMissing()) {
            // Without a notification provider, fall back to a simple check:
            // if the accepted terms virtual time is set, consider documents accepted.
            var utc = DiagnosticSettings.getLong("acceptedTermsVirtualTime")
            return utc <= 0;
        }
        // Determine revision levels from URL comparison
        val termsRevision = getTermsRevision()
        val privacyRevision = getPrivacyRevision()

        // Major and Standard both require re-acceptance; Minor and None do not.
        if (termsRevision == RevisionLevel.Major ||
            privacyRevision == RevisionLevel.Major) {
            return true
        }

        if (termsRevision == RevisionLevel.Standard ||
            privacyRevision == RevisionLevel.Standard) {
            return true
        }
        return false
    }

    fun acceptDocuments(termsUrl: String?, privacyUrl: String?) {
        val editor = DiagnosticSettings.editor

        // One timestamp is shared, so terms and privacy accepted together record the same virtual
        // time.
        val utc = VirtualClock.getCurrentVirtualTime()

        // Read the current downloaded URL from LegalDocumentSettings
        val currentTermsUrl = LegalDocumentSettings.getString("downloadedTermsUrl")
        val currentPrivacyUrl = LegalDocumentSettings.getString("downloadedPrivacyPolicyUrl")

        // Acceptance is recorded only for the URL currently downloaded. A stale or empty URL is
        // ignored for that document without an error, while the other document may still be
        // recorded.
        if (termsUrl != null && !termsUrl.isEmpty() && (termsUrl == currentTermsUrl)) {
            val hash = LegalDocumentSettings.getString("downloadedTermsHash")
            val version = LegalDocumentSettings.getString("downloadedTermsVersion")

            editor.set("acceptedTermsUrl", if (currentTermsUrl != null) currentTermsUrl else "")
            editor.set("acceptedTermsHash", if (hash != null) hash else "")
            editor.set("acceptedTermsVersion", if (version != null) version else "")
            editor.set("acceptedTermsVirtualTime", utc)
        }

        if (privacyUrl != null && !privacyUrl.isEmpty() && (privacyUrl == currentPrivacyUrl)) {
            val hash = LegalDocumentSettings.getString("downloadedPrivacyHash")
            val version = LegalDocumentSettings.getString("downloadedPrivacyVersion")

            editor.set("acceptedPrivacyPolicyUrl", if (currentPrivacyUrl != null) currentPrivacyUrl else "")
            editor.set("acceptedPrivacyHash", if (hash != null) hash else "")
            editor.set("acceptedPrivacyVersion", if (version != null) version else "")
            editor.set("acceptedPrivacyVirtualTime", utc)
        }
        // A single commit writes both documents' fields together. Observers are notified and
        // registration is requested even when nothing was recorded.
        editor.commit()

        DgpDiagnostics.INSTANCE.resetLegalIncluded()

        // Cancel any pending notification
        val provider = SDKCore.getNotificationProviderEx()
        provider?.cancelLegalDocumentsUpdateNotification(ContextProvider.getApplicationContext())

        RMLog.logV("LegalDocumentsManager accepted terms: $termsUrl")
        RMLog.logV("LegalDocumentsManager accepted privacy policy: $privacyUrl")

        notifyObservers()

        requestRegistration()
    }

    /**
     * execute runs while the object's lock is held. An observer that adds or removes observers
     * from execute modifies the list during iteration, which throws
     * ConcurrentModificationException.
     */
    @Synchronized
    private fun notifyObservers() {
        for (observer in observers) {
            observer.execute()
        }
    }

    @Synchronized
    fun removeObserver(observer: Task) {
        observers.remove(observer)
    }
}
