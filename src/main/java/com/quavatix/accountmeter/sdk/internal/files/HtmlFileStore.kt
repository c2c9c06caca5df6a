/*
 * Keeps HTML files in the private rushsdk_htmlFiles directory. Single files are read and written
 * through InternalFileStore, while clearing lists the directory directly.
 */
package com.quavatix.accountmeter.sdk.internal.files

import android.content.Context
import com.quavatix.accountmeter.sdk.internal.init.ContextProvider

internal object HtmlFileStore {
    // Deletes every file in the HTML files directory.
    fun clearHtmlFiles() {
        val dir = ContextProvider.applicationContext.getDir("rushsdk_htmlFiles", Context.MODE_PRIVATE)
        // A null listing deletes nothing, and the result of each delete is not checked.
        dir.listFiles()?.forEach { it.delete() }
    }

    fun readHtmlFile(fileName: String): String? = InternalFileStore.readTextFile("rushsdk_htmlFiles", fileName)

    fun saveHtmlFile(fileName: String, buffer: ByteArray) {
        InternalFileStore.writeFile("rushsdk_htmlFiles", fileName, buffer)
    }
}
