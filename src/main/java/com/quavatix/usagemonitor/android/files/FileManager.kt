package com.quavatix.usagemonitor.android.files

/** The SDK's files in the app's private data area (legal documents, app strings, DGPs). */
object FileManager : InternalFileStore() {
    fun readFileText(directory: String, filename: String): String? = readStringFile(directory, filename)

    fun readFileBytes(directory: String, filename: String): ByteArray? = readFile(directory, filename)
}
