/*
 * Keeps one string-keyed settings map per name in memory and mirrors it to a JSON file in the
 * app's files directory. getInstance creates or reuses the store and blocks until the file has
 * been loaded, after which readers take the lock and read only the in-memory map.
 * applyModifications changes the map under the lock, snapshots it and queues the snapshot on a
 * one-thread executor, where writeToDisk writes a temp file, syncs it and renames it over the real
 * file. readFromDisk falls back to that temp file when the main file exists but is empty.
 */
package com.quavatix.usagemonitor.android.settings

import android.content.Context
import com.quavatix.usagemonitor.android.utils.ErrorLogger
import com.quavatix.usagemonitor.android.utils.RMLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.SoftReference
import java.nio.charset.Charset
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import org.json.JSONObject
import org.json.JSONTokener

class PersistentStoreImpl private constructor(context: Context, fileName: String)
{
    /**
     * Holds every setting; the reads cast entries to String, so the map is expected to hold only
     * strings.
     */
    private val values = HashMap<String,Any>()
    private val lock = ReentrantLock()
    private val file = File(context.filesDir, fileName)
    /**
     * At most one worker thread and an unbounded queue, so queued writes run one at a time in the
     * order applyModifications queued them; the thread exits after 10 seconds idle.
     */
    private val executor = ThreadPoolExecutor(0, 1, 10L, TimeUnit.SECONDS, LinkedBlockingQueue())

    companion object {
        // Soft references let an unused store be collected under memory pressure; the next
        // getInstance then builds a new one and reloads it from the file.
        private val instanceCache = HashMap<String, SoftReference<PersistentStoreImpl>>()

        @Synchronized
        fun getInstance(context: Context, name: String): PersistentStoreImpl
        {
            // The lowercased name is both cache key and file name, so "Foo" and "foo" share one
            // store and one file.
            val key = name.lowercase()
            var store = if (instanceCache.containsKey(key)) instanceCache[key]?.get() else null
            if (store == null) {
                store = PersistentStoreImpl(context, key)
                instanceCache[key] = SoftReference(store)

                // Blocks the caller until the load finishes, so the returned store already holds
                // the file's values.
                runBlocking {
                    val job = CoroutineScope(Dispatchers.IO).launch {
                        store.readFromDisk()
                    }
                    job.join()
                }
            }
            return store
        }

        // Runs on the executor thread with a snapshot map. A serialization failure returns before
        // any file is touched, leaving the previous file as it was.
        private fun writeToDisk(store: PersistentStoreImpl, map: Map<String, Any?>) {
            var rval = false
            val length: Int
            var newFile: File? = null
            var outputStream: BufferedOutputStream? = null
            val buffer = try {
                store.mapToBytes(map)
            } catch (e: Exception) {
                ErrorLogger.reportError("PersistentStoreImpl.writeToDiskAsync - exception in mapToByteArray", e)
                return
            }
            length = buffer.size
            if (length == 0) ErrorLogger.reportError("PersistentStoreImpl.writeToDiskAsync - zero length file")

            try {
                // Writing to a separate "_tmp" file means a crash mid-write leaves the real file
                // intact; readFromDisk knows this name as its fallback.
                newFile = File(store.file.absolutePath + "_tmp")

                val os = FileOutputStream(newFile)
                outputStream = BufferedOutputStream(os)

                outputStream.write(buffer)
                outputStream.flush()
                // Forces the bytes onto storage before the rename, so the renamed file is
                // complete.
                os.fd.sync()
                rval = true
            } catch (ioe: IOException) {
                ioe.printStackTrace()
                ErrorLogger.reportError("PersistentStoreImpl.writeToDiskAsync - exception", ioe)
            } finally {
                try {
                    if (outputStream != null) outputStream.close()
                } catch (inner: IOException) {
                    rval = false
                    inner.printStackTrace()
                    ErrorLogger.reportError("PersistentStoreImpl.writeToDiskAsync - exception", inner)
                }
            }

            // Renames only after a successful, closed, non-empty write; if the rename fails, the
            // old file is deleted and the rename tried once more.
            if (newFile != null && rval && newFile.length() > 0 && !newFile.renameTo(store.file)) {
                ErrorLogger.reportError("PersistentStoreImpl.writeToDiskAsync - failed to overwrite previous store with new temp store")

                // attempt to delete previous store and write again
                if (store.file.delete() && !newFile.renameTo(store.file)) {
                    ErrorLogger.reportError("PersistentStoreImpl.writeToDiskAsync - failed to overwrite previous store with new temp store after deleting previous store.")
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // region Public interface
    // -------------------------------------------------------------------------

    fun getBoolean(key: String): Boolean {
        // Trims whitespace and control characters and ignores case, so " TRUE " is true; an absent
        // key gives false.
        return getString(key)?.trim { it <= ' ' }?.lowercase() == "true"
    }

    fun getInteger(key: String): Int {
        // An absent key or text such as "abc" gives -1, the same value a stored "-1" gives.
        return getString(key)?.let {
            try{ it.toInt() }
            catch(e: NumberFormatException) { RMLog.logE("PersistentStore.getInteger: " + e.message); -1 }
        } ?: -1
    }

    fun getLong(key: String): Long {
        return getString(key)?.let {
            try { it.toLong() }
            catch (e: NumberFormatException) { RMLog.logE("PersistentStore.getLong: " + e.message); -1L }
        } ?: -1L
    }

    fun getString(key: String): String? {
        lock.lock()
        // Throws if the entry is not a String.
        val rval = values[key] as String?
        lock.unlock()
        return rval
    }

    fun containsKey(key: String): Boolean {
        lock.lock()
        val rval = values.containsKey(key)
        lock.unlock()
        return rval
    }

    fun getKeys(): Set<String> {
        lock.lock()
        // Returns a copy, so callers can iterate it while other threads modify the store.
        val rval = HashSet(values.keys)
        lock.unlock()
        return rval
    }

    @Synchronized
    fun applyModifications(modifications: Map<String, Any?>, clear: Boolean)
    {
        // A blank key or a null value removes that key; with clear set, the map is emptied first,
        // so only this batch's non-null entries remain.
        lock.lock()
        // if clear is set then wipe out currently stored values that aren't set in map
        if(clear) values.clear()
        for(entry in modifications.entries) {
            val key = entry.key
            val value = entry.value
            if(value == null || key.isBlank()) {
                values.remove(key)
                continue
            }
            values[key] = value
        }

        // The copy is taken under the lock, so each queued write sees one consistent state even if
        // later modifications arrive before it runs.
        val copy = HashMap(values)
        lock.unlock()
        scheduleWrite(copy)
    }

    // -------------------------------------------------------------------------
    // region Private impl
    // -------------------------------------------------------------------------

    private fun scheduleWrite(map: Map<String, Any?>) {
        executor.execute {
            writeToDisk(this,map)
        }
    }
    /**
     * Holds the lock for the whole load so no reader sees a half-filled map.
     */
    private fun readFromDisk() {
        lock.lock()
        try {
            var fileWrapper = file
            var loadedMap: HashMap<String, String>? = null
            var inputStream: BufferedInputStream? = null

            // Only a present but empty main file triggers the temp-file fallback; a missing main
            // file is not replaced by the temp file.
            if (fileWrapper.exists() && fileWrapper.length() == 0L) {
                ErrorLogger.reportError("PersistentStoreImpl.readFromDisk - zero length file")

                // check for temp file
                val tempFile = File(file.absolutePath + "_tmp")
                if (tempFile.exists() && tempFile.length() == 0L) {
                    ErrorLogger.reportError("PersistentStoreImpl.readFromDisk - zero length temp file")
                }
                fileWrapper = tempFile
            }

            if (fileWrapper.exists() && fileWrapper.canRead() && fileWrapper.length() > 0) {
                try {
                    val fs = FileInputStream(fileWrapper)
                    inputStream = BufferedInputStream(fs)
                    // The buffer is sized from the file length and filled with one read call.
                    val buffer = ByteArray(fileWrapper.length().toInt())
                    inputStream.read(buffer)
                    loadedMap = decodeMap(buffer)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLogger.reportError("PersistentStoreImpl.readFromDisk - exception", e)
                } finally {
                    try {
                        inputStream?.close()
                    } catch (e2: IOException) {
                        e2.printStackTrace()
                        ErrorLogger.reportError("PersistentStoreImpl.readFromDisk - exception", e2)
                    }
                }
            }

            // On a missing file or a parse error nothing is merged and the map stays as it was.
            loadedMap?.let { values.putAll(it) }
        } finally {
            lock.unlock()
        }
    }

    private fun decodeMap(bytes: ByteArray): HashMap<String, String> {
        val string = String(bytes, Charset.defaultCharset())
        val tokenizer = JSONTokener(string)
        val json = JSONObject(tokenizer)
        val keys = json.keys()
        val map = HashMap<String, String>()
        while(keys.hasNext()) {
            val key = keys.next()
            // Drops the four-character prefix added by mapToBytes, so "str_clockDrift" becomes
            // "clockDrift".
            map[key.substring(4)] = json.getString(key)
        }
        return map
    }

    private fun mapToBytes(map: Map<String, Any?>): ByteArray {
        val json = JSONObject()
        // Every key gets the "str_" prefix that decodeMap strips; both sides use the platform
        // default charset.
        for(key in map.keys) json.put("str_$key", map[key])
        val string = json.toString()
        return string.toByteArray(Charset.defaultCharset())
    }

    // endregion
}
