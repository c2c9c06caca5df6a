package com.quavatix.usagemonitor.android.strings

import android.text.TextUtils
import com.quavatix.usagemonitor.android.core.SDKCore
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.files.FileManager
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.network.GenericRequest
import com.quavatix.usagemonitor.android.network.HttpResponse
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.settings.SetListener
import com.quavatix.usagemonitor.android.utils.RMLog
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Holds two string tables keyed by string key: OTA strings from the URL in "appStringsUrl", and
 * strings downloaded for the locale. Reads and swaps of both happen under
 * synchronized(AppStringsManager).
 */
internal object AppStringsManager : SetListener {

    private const val AssetFolder = "appStrings"
    private const val OTAFile = "strings.json"
    private var loaded = false
    private var otaStrings = HashMap<String, LocalizedStrings>()
    private var localStrings = HashMap<String, LocalizedStrings>()

    /**
     * Only files already cached on disk are read here; nothing is downloaded, so both tables may
     * start empty.
     */
    init {
        fun readLocal(tag: String): HashMap<String, LocalizedStrings> = readStringsFile(getStringsFileName(tag))
        localStrings = readLocal(getLocaleTag(false))
        // If there are no strings for language and region, fall back to the language alone
        if (localStrings.isEmpty()) localStrings = readLocal(getLocaleTag(true))
        otaStrings = readStringsFile(OTAFile)
        PassiveSettings.addObserver(this)
    }

    /**
     * Only the OTA check decides the result; what loadStrings returns is ignored.
     */
    fun updateStrings(): Boolean {
        // We load the strings if they are not loaded
        if (!loaded) {
            loadStrings()
        }

        // Let's see if the app strings are updated
        return checkForUpdates()
    }
    

    /**
     * Tries the full tag first, e.g. "en-US", then the language alone, "en". If both downloads
     * fail, localStrings keeps its old contents.
     */
    fun loadStrings(): Boolean {
        // We use the language first and then the region
        if (!fetchAndCache(getLocaleTag(false))) {
            // If not found we use the language
            return fetchAndCache(getLocaleTag(true))
        }
        // We've loaded these strings
        return true
    }

    /**
     * A stored user choice wins over the device locale, and an empty stored value counts as unset.
     * Example: "pt" and "BR" give "pt-BR".
     */
    fun getCurrentLanguageTag(): String {
        var langTag = InternalSettings.getString("userSelectedLanguageTag")
        if (langTag.isNullOrEmpty()) {
            // There is no language set by the user, we will use the default locale
            val language = combineLocale(Locale.getDefault().language, Locale.getDefault().country)
            langTag = language
        }
        return langTag
    }

    /**
     * In bricklink mode every tag maps to the same file, so the language fallback reads and writes
     * one file. Otherwise "en-US" gives "pr_strings-en-us.json".
     */
    private fun getStringsFileName(langTag: String): String {
        val isBricklink = SDKFacade.isBricklink()
        return if (isBricklink)
            "pr_strings-%s.json".format("bricklink")
        else
            "pr_strings-%s.json".format(langTag.lowercase())
    }

    private fun combineLocale(language: String, country: String?): String {
        return if (country.isNullOrEmpty()) {
            language
        }
        else {
            "$language-$country"
        }
    }
    private fun getLocaleTag(langOnly: Boolean): String {
        return if (langOnly)
            Locale.getDefault().language
        else
            combineLocale(Locale.getDefault().language, Locale.getDefault().country)
    }
    /**
     * In bricklink mode langTag is not used and only "serverDomainUrl" picks the host. Otherwise
     * the tag goes into the path.
     */
    private fun getStringsUrl (langTag: String): String {
        val isBricklink = SDKFacade.isBricklink()
        return if (isBricklink) {
            if (PassiveSettings.getString("serverDomainUrl") == "dev.server.example") {
                "https://languages.dev.example/published/app_android_latest.json"
            }
            else {
                "https://languages.prod.example/published/app_android_latest.json"
            }
        }
        else {
            "https://api.prod.example/v1/translation-manager/os/1/translations/$langTag/"
        }
    }

    /**
     * A successful response with no body still returns true and leaves the cached file as it was,
     * so callers re-read the old file.
     */
    private fun downloadStrings(url: String, localFileName: String): Boolean {
        // Let's try to download it
        val request = GenericRequest(url)
        val response = request.fetch() as HttpResponse
        return if (response.isSuccessful) {
            RMLog.logV("AppStringsManager: download from $url succeeded")
            val bytes = response.getBody()
            // Only save when there is a body
            if (bytes != null) {
                FileManager.saveFile(AssetFolder, localFileName, bytes)
            }
            true
        } else {
            RMLog.logE("AppStringsManager: download from $url failed")
            false
        }
    }

    /**
     * Returns an empty map if the file is missing, is not a JSON object or fails the header check.
     * JSON and cast errors never leave this method.
     */
    private fun readStringsFile(fileName: String): HashMap<String, LocalizedStrings> {
        val toReturn = HashMap<String, LocalizedStrings>()
        if (FileManager.fileExists(AssetFolder, fileName)) {
            try {
                var json = JSONObject()
                val bytes = FileManager.readFileBytes(AssetFolder, fileName)
                if (bytes != null && bytes.isNotEmpty()) {
                    val data = bytes.toString(Charsets.UTF_8)
                    // A top-level array or string throws ClassCastException here, which is caught
                    // below.
                    json = JSONTokener(data).nextValue() as JSONObject
                }

                if (AppStringJsonParser.isValidHeader(json)) {
                    return AppStringJsonParser.parseStrings(json)
                } else {
                    RMLog.logE("AppStringsManage: invalid JSON header")
                }
            } catch (e: JSONException) {
                RMLog.logE("AppStringsManager: exception loading JSON: ${e.message}")
            } catch (e: java.lang.ClassCastException) {
                RMLog.logE("AppStringsManager: exception loading JSON: ${e.message}")
            }
        }

        return toReturn
    }

    private fun fetchAndCache(forLang: String): Boolean {
        // The region is also used to pick the strings we download and cache
        val targetFileName = getStringsFileName(forLang)
        val url = getStringsUrl(forLang)
        return if (downloadStrings(url, targetFileName)) {
            // Then we read the file and cache it
            synchronized(AppStringsManager) {
                val json = readStringsFile(targetFileName)
                localStrings = json
            }
            // Set only after a successful download, so updateStrings tries again on its next call.
            loaded = true
            true
        }
        else {
            false
        }
    }

    private fun checkForUpdates(): Boolean {
        val urlToLoad = PassiveSettings.getString("appStringsUrl")
        // TextUtils.equals treats two nulls as equal, so a missing URL with nothing recorded
        // returns here without deleting anything.
        if (TextUtils.equals(urlToLoad, InternalSettings.getString("lastAppStringsUrlLoaded"))) {
            // The file from this URL has already been downloaded
            return true
        }
        return if (!urlToLoad.isNullOrEmpty()) {
            // The URL is recorded only after a successful download, so a failure is retried on the
            // next call.
            if (downloadStrings(urlToLoad, OTAFile)) {
                with (InternalSettings.editor) {
                    set("lastAppStringsUrlLoaded", urlToLoad)
                    commit()
                }
                synchronized(AppStringsManager) {
                    otaStrings = readStringsFile(OTAFile)
                }
                true
            } else {
                // Failed to download the file
                false
            }
        }
        else {
            // We'll remove the file only (if it exists)
            RMLog.logV("AppStringsManager.checkForUpdatesBlocking: blank URL; removing old OTA strings file")
            // A blank URL clears both the file and the table. Recording "" makes later calls with
            // an empty URL return early.
            FileManager.deleteFile(AssetFolder, OTAFile)
            synchronized(AppStringsManager) {
                otaStrings = HashMap()
            }
            with (InternalSettings.editor) {
                set("lastAppStringsUrlLoaded", "")
                commit()
            }
            true
        }
    }

    fun getString(key: String): String? {
        synchronized (AppStringsManager) {
            var selectedLanguage: String?
            var toReturn: String? = null
            // Outside bricklink mode the local table is looked up by device tag, because
            // loadStrings downloaded it for the device locale.
            if (!SDKFacade.isBricklink()) {
                // We need to take the message in order! User-selected first (by language AND country)
                selectedLanguage = getCurrentLanguageTag()
                // Then the OTA strings for that language
                val theOta: LocalizedStrings? = otaStrings[key]
                // If it exists and there's a string for the user's selected language, that string is returned
                toReturn = theOta?.getValueForLanguage(selectedLanguage)

                // If we don't have a toReturn yet that means the language summary does not exist or there's no string for that user-selected language
                if (toReturn == null) {
                    // We'll get the local string for the current locale
                    val theLocal: LocalizedStrings? = localStrings[key]
                    toReturn = theLocal?.getValueForLanguage(getLocaleTag(false))
                }
            }
            else {
                // In bricklink mode one file serves every language, so both tables are looked up
                // by the user's tag.
                selectedLanguage = getCurrentLanguageTag()
                val theOta: LocalizedStrings? = otaStrings[key]
                toReturn = theOta?.getValueForLanguage(selectedLanguage)

                if (toReturn == null) {
                    // We'll get the local string for the selected language
                    val theLocal: LocalizedStrings? = localStrings[key]
                    toReturn = theLocal?.getValueForLanguage(selectedLanguage)
                }
            }

            return toReturn
        }
    }

    /**
     * A null or empty country stores the language alone. Listeners are told only after the commit,
     * so they read the new tag.
     */
    fun setLanguage(languageCode: String, country: String?) {
        with (InternalSettings.editor) {
            // We store both language AND country
            set("userSelectedLanguageTag", combineLocale(languageCode, country))
            commit()
        }
        // Let the notification provider react to the new locale
        val applicationContext = ContextProvider.getApplicationContext()
        SDKCore.notificationProviderEx?.onLocaleChanged(applicationContext)
    }

    fun refreshStringsAsync() {
        // Each call starts its own thread, so calls made close together can overlap.
        thread {
            refreshStringsTask()
        }
    }
    private fun refreshStringsTask() {
        loadStrings()
    }

    fun clearLanguageOverride() {
        with (InternalSettings.editor) {
            remove("userSelectedLanguageTag")
            commit()
        }
        val applicationContext = ContextProvider.getApplicationContext()
        SDKCore.notificationProviderEx?.onLocaleChanged(applicationContext)
    }

    // We watch for changes on userSelectableLanguage
    override fun onSetChanged(keysAffected: Set<String>) {
        // Only an empty or missing list clears the override. A non-empty list keeps the current
        // selection.
        if (keysAffected.contains("userSelectableLanguages")) {
            val strLangs = PassiveSettings.getString("userSelectableLanguages")
            // When there is no language list, we need to remove the last language selection by the user
            // and replace it with the system default
            if (strLangs.isNullOrEmpty()) {
                val selectedLang = InternalSettings.getString("userSelectedLanguageTag")
                // Skips telling listeners when there was no override to clear.
                if (!selectedLang.isNullOrEmpty()) {
                    clearLanguageOverride()
                }
            }
        }
    }
}
