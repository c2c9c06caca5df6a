package com.quavatix.accountmeter.sdk.internal.strings

import android.content.Context
import android.text.TextUtils
import com.quavatix.accountmeter.sdk.internal.files.AppStringsFileStore
import com.quavatix.accountmeter.sdk.internal.init.ContextProvider
import com.quavatix.accountmeter.sdk.internal.network.GetRequest
import com.quavatix.accountmeter.sdk.internal.settings.AccountMeterSettings
import com.quavatix.accountmeter.sdk.internal.network.HttpResponse
import com.quavatix.accountmeter.sdk.internal.settings.InternalSettings
import com.quavatix.accountmeter.sdk.internal.settings.StoreEditor
import com.quavatix.accountmeter.sdk.internal.utils.Logger
import org.json.JSONException
import java.io.File
import java.util.HashMap
import java.util.HashSet
import java.util.Locale

/**
 * manager download strings file from the back end, load strings from the file, parse  and keep string values for fast access
 */
internal object AppStringsManager {


    /**
     * override strings loaded from strings.json.
     * <p>
     * Keys - app string keys, values - the text of that string for each locale.
     * <p>
     * Access is guarded by synchronizing on this object.
     */
    var overrideStrings = HashMap<String, LocalizedStrings>()

    /**
     * translation strings loaded for the current locale
     */
    var translationStrings = HashMap<String, LocalizedStrings>()

    /**
     * flag set when translations were downloaded, will not try to download them again
     */
    var translationsLoaded = false;

    /**
     * Runs on first access of this object and blocks on file reads. Order: full tag (e.g.
     * "en-US"), then language only ("en"), then overrides.
     */
    init {
        overrideStrings = HashMap()
        translationStrings = HashMap()

        // 1. check one for current locale

        translationStrings = loadStrings(AppStringsFileStore.formatAppStringsFileName(getLocaleTag()))


        // 2 if no strings - try with just language

        if (translationStrings.isEmpty())
        {
            val localeLanguage = Locale.getDefault().language ?: "";
            translationStrings = loadStrings(AppStringsFileStore.formatAppStringsFileName(localeLanguage))
        }
        // 3. finally override
        overrideStrings = loadStrings ("strings.json")
    }


    /**
     * load app strings ( translation and manual replacements ) from the
     * strings file - this call has file IO - will block
     * until strings are loaded  -
     * @param  fileName app strings json file name
     */
    fun loadStrings(fileName: String): HashMap<String, LocalizedStrings> {
        // Stays empty if the file is missing, its header is rejected, or parsing fails. Callers
        // treat empty as "no strings".
        var stringMap = HashMap<String, LocalizedStrings>()

        if (AppStringsFileStore.appStringsExists(fileName)) {

            // JSONException and ClassCastException are logged here instead of thrown, so a bad
            // file never stops startup.
            try {
                Logger.logInfo("AppStringsManager: loading JSON file $fileName")
                val jsonObject =  AppStringsFileStore.loadAppStrings(fileName)

                if (AppStringJsonParser.validateJsonHeader(jsonObject)) {
                    stringMap = AppStringJsonParser.parseJson(jsonObject)
                } else {
                    Logger.logDebug("AppStringsManage: invalid JSON header")
                }



            } catch (jsonException: JSONException) {
                Logger.logDebug("AppStringsManager: exception loading JSON: ${jsonException.message}")
            } catch (classCast: ClassCastException) {
                Logger.logDebug("AppStringsManager: exception loading JSON: ${classCast.message}")
            }
        }

        return stringMap
    }


    /**
     * download strings file to the local file store.
     * <p>
     * If file has already been downloaded , it will be replaced.
     *
     * @param downloadUrl download url
     *
     * @param filename to be stored in the file store
     * @return True if file was downloaded, false. otherwise
     * <p>
     * Note: thread blocking - must be started from background thread
     */
    fun downloadFile(downloadUrl: String, filename: String): Boolean {
    var downloaded = false
        // download from URL

            Logger.logInfo("AppStringsManager: downloading from $downloadUrl")

            val request = GetRequest(downloadUrl)

            // Blocking network call, so this must not run on the main thread.
            val response = request.execute() as HttpResponse

            // if success, save file and replace current one- if exists
            if (response.isSuccessful) {
                Logger.logInfo("AppStringsManager: download from $downloadUrl succeeded")
                val appStringData = response.body

                if (appStringData != null)
                    AppStringsFileStore.saveAppStrings(filename, appStringData)

                // A successful response counts as downloaded even when the body is null and
                // nothing was saved.
                downloaded = true

            } else {
                downloaded = false
                Logger.logDebug("AppStringsManager: download from $downloadUrl failed")
            }

        return downloaded
    }

    /**
     * helper method that provides locale tag used for translations:
     * <p>
     * language-country, or just language if there is no country
     *
     * @return locale tag
     */
     fun getLocaleTag(): String {
        // Locale en_US gives "en-US". A locale with no country, such as fr, gives "fr".
        val localeCountry: String = Locale.getDefault().country
        val localeLanguage: String  = Locale.getDefault().language ?: "" // iso language
        val localeTag =
            if (!localeCountry.isNullOrEmpty()) localeLanguage + "-" + localeCountry else localeLanguage
        return localeTag
    }

    /**
     * download translation strings for the given locale tag and load them
     *
     * @return True if translations were downloaded , False otherwise
     * <p>
     * Note: must run from background thread
     */
    fun downloadTranslations(localeTag: String): Boolean {
        // file name for this locale
        val fileName = AppStringsFileStore.formatAppStringsFileName(localeTag);

        // The URL and the file name come from the same tag, so loadStrings reads the file this
        // download saved.
        val downloadUrl = "https://api.translations.example/v1/translation-manager/os/1/translations/${localeTag}/"

        // download, if success load strings from file
        return if (downloadFile(downloadUrl, fileName)) {
            // The new map is built and assigned under the lock that getAppString reads under.
            synchronized(this) {
                // strings downloaded , parse strings
                translationStrings = loadStrings(fileName)
            }

            // even if we did not load strings ( empty)  set this flag so we do not try again for session
            translationsLoaded = true;

            // translationsLoaded is set only after a successful download, so a failed download is
            // retried on the next check.
            true
        } else {
            false
        }

    }

    /**
     * download translations if not loaded yet, and download or remove the override strings
     * file when its URL in the settings has changed. Blocking.
     */
    fun checkForUpdatesBlocking() {

        // look for translations if we did not load them at start
        if (!translationsLoaded) {
            // If "en-US" fails, "en" is tried. If both fail, translationsLoaded stays false.
            if (!downloadTranslations(getLocaleTag())) {
                // if not full tag- just language
                downloadTranslations(Locale.getDefault().language ?: "")
            }
        }

        // override strings url from settings

        val downloadUrl =
            AccountMeterSettings.store.getString("appStringsUrl")

        // check if we have this exact url
        val lastStringsUrl =
            InternalSettings.store.getString("lastAppStringsUrlLoaded")

        // if we have , nothing to do
        if (TextUtils.equals(downloadUrl, lastStringsUrl)) {
            // same url, nothing to download
        } else if (downloadUrl != null && !downloadUrl.isEmpty()) {
               // Reached only when the settings URL is non-empty and differs from the last one
               // loaded.
               if (AppStringsManager.downloadFile(downloadUrl, "strings.json")) {

                // modify last successful url only if we were able to download file, so we logic will try to
                // download same file again.
                val editor = StoreEditor(InternalSettings.store)
                val keysChanged = HashSet<String>()
                var lastUrlLoaded =
                    InternalSettings.store.getString("lastAppStringsUrlLoaded")

                // The stored URL is re-read here and written only if it still differs.
                if (lastUrlLoaded == null || lastUrlLoaded != downloadUrl) {
                    keysChanged.add("lastAppStringsUrlLoaded")
                    editor.modifications["lastAppStringsUrlLoaded"] =
                        downloadUrl

                }

                // Listeners are notified only when a key was actually written.
                if (keysChanged.size > 0) {
                    editor.apply()
                    InternalSettings.notifyKeysChanged(keysChanged)
                }

                // by this time the file will be replaced

                synchronized(this) {
                    // load strings
                    AppStringsManager.overrideStrings = loadStrings("strings.json")
                }
            }
        } else {
            // blank url: delete the old override strings file
            val localDirectory: File =
                ContextProvider.applicationContext.getDir("rushsdk_appStrings", Context.MODE_PRIVATE)

            val stringsFile = File(
                localDirectory,
                "strings.json"
            )
            // The result is ignored because a file that is already gone is fine here.
            stringsFile.delete()

            ///delete strings
            synchronized(this) {
                // The in-memory overrides are cleared along with the file, so lookups stop
                // returning them at once.
                AppStringsManager.overrideStrings = HashMap<String, LocalizedStrings>()
            }


            val editor = StoreEditor(InternalSettings.store)
            val keysChanged = HashSet<String>()

            val lastUrlLoaded =
                InternalSettings.store.getString("lastAppStringsUrlLoaded")

            // Storing "" makes a later "" setting compare equal and skip this branch. A null
            // setting never equals "" and comes back here, but this check then skips the write.
            if (lastUrlLoaded == null || lastUrlLoaded != "") {
                keysChanged.add("lastAppStringsUrlLoaded")
                editor.modifications["lastAppStringsUrlLoaded"] = ""
            }

            if (keysChanged.size > 0) {
                editor.apply()
                InternalSettings.notifyKeysChanged(keysChanged)
            }

        }
    }

}
