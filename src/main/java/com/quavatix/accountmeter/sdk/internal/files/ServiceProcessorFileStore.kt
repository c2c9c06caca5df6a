/*
 * Stores service processor files in the private rushsdk_serviceProcessors directory. The file
 * named manifest can be checked for existence and read back as text.
 */
package com.quavatix.accountmeter.sdk.internal.files

import android.content.Context
import com.quavatix.accountmeter.sdk.internal.init.ContextProvider
import java.io.File

internal object ServiceProcessorFileStore {
    fun saveServiceProcessorFile(fileName: String, buffer: ByteArray) {
        InternalFileStore.writeFile("rushsdk_serviceProcessors", fileName, buffer)
    }

    fun serviceManifestExists(): Boolean {
        val spDir = ContextProvider.applicationContext.getDir("rushsdk_serviceProcessors", Context.MODE_PRIVATE)
        val file = File(spDir, "manifest")
        return file.exists()
    }

    /**
     * Returns null when the manifest is missing or empty, although serviceManifestExists reports
     * true for an empty file.
     */
    fun loadServiceManifest(): String? {
        return InternalFileStore.readTextFile("rushsdk_serviceProcessors", "manifest")
    }
}
