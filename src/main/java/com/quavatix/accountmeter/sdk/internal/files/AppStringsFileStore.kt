/*
 * Keeps per-language app string JSON files in the private rushsdk_appStrings directory. Writes go
 * through InternalFileStore, and reads come back as a JSONObject.
 */
package com.quavatix.accountmeter.sdk.internal.files

import android.content.Context
import com.quavatix.accountmeter.sdk.internal.init.ContextProvider
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File

internal object AppStringsFileStore {
    fun saveAppStrings(fileName: String, buffer: ByteArray) {
        InternalFileStore.writeFile("rushsdk_appStrings", fileName, buffer)
    }

    fun appStringsExists(fileName: String): Boolean {
        val appStringsDir = ContextProvider.applicationContext.getDir("rushsdk_appStrings", Context.MODE_PRIVATE)
        val file = File(appStringsDir, fileName)
        return file.exists()
    }

    /**
     * lowercase() uses the root locale, so "EN" always becomes pr_strings-en.json whatever the
     * device language.
     */
    fun formatAppStringsFileName(languageCode: String): String {
        return "pr_strings-${languageCode.lowercase()}.json"
    }

    fun loadAppStrings(fileName: String): JSONObject {
        var json = JSONObject()
        val appStringsDir = ContextProvider.applicationContext.getDir("rushsdk_appStrings", Context.MODE_PRIVATE)
        val file = File(appStringsDir, fileName)
        val bytes = InternalFileStore.readFileBytes(file)
        // A missing or empty file leaves the empty JSONObject, so callers get {} rather than null.
        // Content whose top-level value is not an object makes the cast throw.
        if (bytes != null && bytes.isNotEmpty()) {
            val enabledListStr = String(bytes)
            val tokener = JSONTokener(enabledListStr)
            json = tokener.nextValue() as JSONObject
        }
        return json
    }
}
