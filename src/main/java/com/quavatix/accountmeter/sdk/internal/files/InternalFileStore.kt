/*
 * Shared helpers for files in app-private directories from Context.getDir, which creates the
 * directory on first use. Writes replace the whole file and drop a leading UTF-8 byte order mark.
 * Reads load the whole file into memory.
 */
package com.quavatix.accountmeter.sdk.internal.files

import android.content.Context
import com.quavatix.accountmeter.sdk.internal.init.ContextProvider
import com.quavatix.accountmeter.sdk.internal.utils.Logger
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

internal object InternalFileStore {
    fun readTextFile(directory: String, fileName: String): String? {
        val dir = ContextProvider.applicationContext.getDir(directory, Context.MODE_PRIVATE)
        val file = File(dir, fileName)
        val bytes = readFileBytes(file)
        // A missing file (FileNotFoundException is an IOException) and an empty file both give
        // null. Bytes are decoded as UTF-8.
        return if (bytes == null || bytes.isEmpty()) null else String(bytes)
    }

    fun writeFile(directory: String, fileName: String, buffer: ByteArray) {
        val dir = ContextProvider.applicationContext.getDir(directory, Context.MODE_PRIVATE)
        val file = File(dir, fileName)
        // The stream is opened before the try block, so a failure to open it reaches the caller.
        // Opening also truncates any existing file.
        val fileStream = BufferedOutputStream(FileOutputStream(file))
        try {
            // EF BB BF is the UTF-8 byte order mark. For a 10-byte buffer that starts with it, 7
            // bytes are written from offset 3.
            val hasBOMPrefix = buffer.size >= 3 &&
                    buffer[0] == 0xEF.toByte() &&
                    buffer[1] == 0xBB.toByte() &&
                    buffer[2] == 0xBF.toByte()

            if (hasBOMPrefix) {
                fileStream.write(buffer, 3, buffer.size - 3)
            } else {
                fileStream.write(buffer)
            }
            fileStream.flush()
        } catch (exc: IOException) {
            // Write errors are only logged, so the caller cannot tell a failed save from a good
            // one.
            Logger.logDebug("InternalFileStore saveFile exception ${exc.message}")
        } finally {
            try {
                fileStream.close()
            } catch (exc: IOException) {
                Logger.logDebug("InternalFileStore saveFile exception ${exc.message}")
            }
        }
    }

    fun readFileBytes(file: File): ByteArray? {
        var fileInputStream: BufferedInputStream? = null
        return try {
            fileInputStream = BufferedInputStream(FileInputStream(file))
            // The buffer is sized from file.length(), so an empty file yields a zero-length array
            // rather than null.
            val buffer = ByteArray(file.length().toInt())
            fileInputStream.read(buffer)
            buffer
        } catch (exc: IOException) {
            Logger.logDebug("InternalFileStore exception ${exc.message}")
            null
        } finally {
            try {
                fileInputStream?.close()
            } catch (exc: IOException) {
                Logger.logDebug("InternalFileStore exception ${exc.message}")
            }
        }
    }
}
