package com.quavatix.usagemonitor.android.files

import android.content.Context
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.utils.RMLog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Provides file storage in the internal app data directory.
 */
open class InternalFileStore {

    /*************************************************************************/
    /**************************************************************  PUBLIC  */
    /*************************************************************************/
    /**
     * Remove all files from a directory
     */
    fun deleteAllFiles(directory: String) {
        val context = ContextProvider.applicationContext
        // getDir creates the directory if it is missing, inside the app's private data area.
        val dir = context.getDir(directory, Context.MODE_PRIVATE)
        // listFiles returns null if the directory cannot be listed, and then nothing is deleted.
        // Delete results are ignored, so a subdirectory that still has content stays.
        val files = dir.listFiles() ?: return
        for (file in files) {
            file.delete()
        }
    }

    /**
     * Remove a single file
     */
    internal fun deleteFile(directory: String, filename: String) {
        val context = ContextProvider.applicationContext
        val dir = context.getDir(directory, Context.MODE_PRIVATE)
        // A missing file is not reported; the result of delete is ignored.
        val file = File(dir, filename)
        file.delete()
    }

    /**
     * Does a specific file exist?
     */
    fun fileExists(directory: String, filename: String): Boolean {
        val context = ContextProvider.applicationContext
        val dir = context.getDir(directory, Context.MODE_PRIVATE)
        return File(dir, filename).exists()
    }

    /**
     * Get the path to a specific file
     */
    fun getFilePath(directory: String, filename: String): String {
        val context = ContextProvider.applicationContext
        val dir = context.getDir(directory, Context.MODE_PRIVATE)
        return File(dir, filename).path
    }

    /**
     * Get the basepath to a directory
     */
    fun getFolderPath(directory: String): String {
        val context = ContextProvider.applicationContext
        val dir = context.getDir(directory, Context.MODE_PRIVATE)
        return dir.path
    }

    /**
     * Save the contents to a specific file.
     *
     * A UTF-8 BOM is stripped before writing.
     */
    fun saveFile(directory: String, filename: String, data: ByteArray) {
        val context = ContextProvider.applicationContext
        val dir = context.getDir(directory, Context.MODE_PRIVATE)
        val file = File(dir, filename)
        var outStream: BufferedOutputStream? = null
        try {
            // FileOutputStream replaces any existing content. An I/O failure is only logged, and
            // the caller is not told.
            outStream = BufferedOutputStream(FileOutputStream(file))
            // Only a leading three-byte UTF-8 BOM is dropped. For example, a 10-byte input that
            // starts with a BOM writes 7 bytes.
            if (hasUtf8Bom(data)) {
                outStream.write(data, 3, data.size - 3)
            } else {
                outStream.write(data)
            }
            outStream.flush()
        } catch (e: IOException) {
            RMLog.logE("InternalFileStore saveFile exception ${e.message}")
        } finally {
            if (outStream != null) {
                try {
                    outStream.close()
                } catch (e: IOException) {
                    RMLog.logE("InternalFileStore saveFile exception ${e.message}")
                }
            }
        }
    }

    /*************************************************************************/
    /*******************************************************************  INTERNAL */
    /*************************************************************************/
    /**
     * Read the contents of a file if it exists
     */
    internal fun readFile(directory: String, filename: String): ByteArray? {
        val context = ContextProvider.applicationContext
        val dir = context.getDir(directory, Context.MODE_PRIVATE)
        val file = File(dir, filename)
        return readFile(file)
    }

    /**
     * Read the contents of all files in a directory
     */
    internal fun readAllFiles(directory: String): List<ByteArray> {
        val context = ContextProvider.applicationContext
        val dir = context.getDir(directory, Context.MODE_PRIVATE)
        // Order follows listFiles, which is unspecified. Unreadable files are skipped, so the list
        // can be shorter than the number of files.
        val files = dir.listFiles() ?: return ArrayList()

        val tasks = ArrayList<ByteArray>(files.size)
        for (file in files) {
            val result = readFile(file)
            if (result != null) {
                tasks.add(result)
            }
        }
        return tasks
    }

    /**
     * Read the file contents to a string
     */
    internal fun readStringFile(directory: String, filename: String): String? {
        val data = readFile(directory, filename)
        // A missing, unreadable or empty file all give null.
        if (data != null && data.isNotEmpty()) {
            return String(data, Charsets.UTF_8)
        }
        return null
    }

    /**
     * Read the whole file, or null if it cannot be read
     */
    internal fun readFile(file: File): ByteArray? {
        var inStream: BufferedInputStream? = null
        try {
            inStream = BufferedInputStream(FileInputStream(file))
            // The buffer is sized from the file's length at the time it is opened.
            val data = ByteArray(file.length().toInt())
            inStream.read(data)
            inStream.close()
            // Setting the stream to null after closing it stops the finally block from closing it
            // a second time.
            inStream = null
            return data
        } catch (e: IOException) {
            RMLog.logE("InternalFileStore exception ${e.message}")
        } finally {
            closeInput(inStream)
        }
        return null
    }

    /*************************************************************************/
    /************************************************************  PRIVATE */
    /*************************************************************************/
    private fun hasUtf8Bom(data: ByteArray): Boolean {
        // Data shorter than three bytes is never treated as having a BOM, which also keeps the
        // three-byte offset write in saveFile within bounds.
        return data.size >= 3 &&
                data[0] == 0xEF.toByte() &&
                data[1] == 0xBB.toByte() &&
                data[2] == 0xBF.toByte()
    }

    private fun closeInput(stream: InputStream?) {
        if (stream != null) {
            try {
                stream.close()
            } catch (e: IOException) {
                RMLog.logE("InternalFileStore exception ${e.message}")
            }
        }
    }

    companion object {
        /*************************************************************************/
        /**************************************************************  CONSTANTS */
        /*************************************************************************/

        /** Directory containing the compliance report */
        const val COMPLIANCE_REPORT_DIRECTORY = "complianceReport"

        /** Directory containing the A11yHero files */
        const val A11Y_HERO_DIRECTORY = "a11yHero"

        /** Directory containing HTML files */
        const val HTML_FILE_STORE_DIRECTORY = "htmlFiles"

        /** Directory for inter-process communication files */
        const val INTER_PROCESS_DIRECTORY = "interProcessComms"

        /** Directory for app string files */
        const val APP_STRINGS_DIRECTORY = "appStrings"

        /** Directory for accessibility rules file */
        const val ACCESSIBILITY_RULES_DIRECTORY = "accessibilityRules"
    }
}
