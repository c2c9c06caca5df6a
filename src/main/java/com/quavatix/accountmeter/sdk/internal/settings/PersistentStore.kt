/*
 * Keeps string settings in an in-memory map guarded by a ReentrantLock and mirrors them to a JSON
 * file in the app's files directory. Typed getters parse the stored string and fall back to -1 or
 * false. readFromDisk merges the file's contents into the map. writeAsync hands a snapshot to a
 * single-thread executor, which writes a _tmp file, syncs it and renames it over the main file, so
 * a failed write leaves the earlier file in place.
 */
package com.quavatix.accountmeter.sdk.internal.settings

import java.lang.ref.SoftReference

import android.content.Context
import com.quavatix.accountmeter.sdk.internal.utils.ErrorLog
import com.quavatix.accountmeter.sdk.internal.utils.Logger
import org.json.JSONObject
import org.json.JSONTokener
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

class PersistentStore(context: Context, name: String) {
    private val file: File
    /**
     * deserialize always fills this map with Strings, and the getters cast each entry to String?.
     */
    val values = HashMap<String, Any>()
    val lock = ReentrantLock()
    /**
     * With a core size of 0, a maximum of 1 and an unbounded queue, there is at most one write
     * thread, which goes idle after 10 seconds, so snapshots are written in the order they were
     * submitted.
     */
    private val writer = ThreadPoolExecutor(0, 1, 10L, TimeUnit.SECONDS, LinkedBlockingQueue())

    init {
        file = File(context.filesDir, name)
    }

    /**
     * Returns a copy, so callers can iterate over it or change it without holding the lock.
     */
    fun keys(): HashSet<String> {
        lock.lock()
        val keys = HashSet(values.keys)
        lock.unlock()
        return keys
    }

    fun getString(key: String): String? {
        lock.lock()
        val v: String? = values[key] as String?
        lock.unlock()
        return v
    }

    /**
     * For example, a stored "42" gives 42, while "4x" or a missing key gives -1, so -1 cannot be
     * told apart from a stored "-1".
     */
    fun getInteger(key: String) : Int {
        val s = this.getString(key)
        if (s != null) {
            try {
                return s.toInt()
            } catch (ignore: NumberFormatException) {
                Logger.logDebug("PersistentStore.getInteger: " + ignore.message)
            }
        }
        return -1
    }

    fun getLong(key: String) : Long {
        val s = this.getString(key)
        if (s != null) {
            try {
                return s.toLong()
            } catch (ignore: NumberFormatException) {
                Logger.logDebug("PersistentStore.getLong: " + ignore.message)
            }
        }
        return -1L
    }

    fun getBoolean(key: String) : Boolean {
        val s = this.getString(key)
        if (s != null) {
            // Only "true", ignoring case and any surrounding whitespace or control characters,
            // counts as true; "1" or "yes" gives false.
            return when (s.trim{ it <= ' ' }.lowercase()) {
                "true" -> true
                else -> false
            }
        }
        return false
    }

    fun readFromDisk() {
        lock.lock()
        try {
            var text: HashMap<String, Any>? = null
            var file = file
            // If the main file has zero length, the read falls back to the _tmp file that
            // writeToDisk writes before renaming.
            if (file.exists() && file.length() == 0L) {
                ErrorLog.reportError("PersistentStoreImpl.readFromDisk - zero length file")
                file = File(file.absolutePath + "_tmp")
                if (file.exists() && file.length() == 0L) {
                    ErrorLog.reportError("PersistentStoreImpl.readFromDisk - zero length temp file")
                }
            }
            // Any read or parse error is logged and leaves the in-memory map unchanged.
            if (file.exists() && file.canRead() && file.length() > 0) {
                try {
                    BufferedInputStream(FileInputStream(file)).use { bin ->
                        val data = ByteArray(file.length().toInt())
                        bin.read(data);
                        text = deserialize(data);
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLog.recordError("PersistentStoreImpl.readFromDisk - exception", e)
                }
            }
            if (text != null) {
                // putAll merges rather than replaces, so keys already in memory but absent from
                // the file survive.
                values.putAll(text)
            }
        } finally {
            lock.unlock()
        }
    }

    fun writeAsync(temp: HashMap<String, Any>) {
        writer.execute { writeToDisk(this, temp) }
    }

    companion object {
        val storeRegistry = HashMap<String, SoftReference<PersistentStore?>>()
        val storeFactory = SettingsStoreProvider

        /**
         * Runs on the writer thread with a snapshot copied in StoreEditor.apply, so it never
         * touches the live map or its lock.
         */
        private fun writeToDisk(store: PersistentStore, temp: Map<String, Any>) {
            var fos: OutputStream
            var bos: BufferedOutputStream? = null
            var tmp: File? = null
            var done = false
            var data: ByteArray
            try {
                data = serialize(temp)
            } catch (e: Exception) {
                ErrorLog.recordError("PersistentStoreImpl.writeToDiskAsync - exception in mapToByteArray", e)
                return
            }
            if (data.isEmpty()) {
                ErrorLog.reportError("PersistentStoreImpl.writeToDiskAsync - zero length file")
            }
            try {
                tmp = File(store.file.absolutePath + "_tmp")
                fos = FileOutputStream(tmp)
                bos = BufferedOutputStream(fos)
                bos.write(data)
                bos.flush()
                (fos as FileOutputStream).fd?.sync()
                done = true
            } catch (e: IOException) {
                e.printStackTrace()
                ErrorLog.recordError("PersistentStoreImpl.writeToDiskAsync - exception", e)
            } finally {
                try {
                    bos?.close()
                } catch (e: IOException) {
                    done = false
                    e.printStackTrace()
                    ErrorLog.recordError("PersistentStoreImpl.writeToDiskAsync - exception", e)
                }
            }
            // The rename happens only when writing and closing both succeeded and the temp file is
            // non-empty. If the rename fails, the old file is deleted and the rename is tried once
            // more.
            if (tmp != null && done && tmp.length() > 0L) {
                if (!tmp.renameTo(store.file)) {
                    ErrorLog.reportError("PersistentStoreImpl.writeToDiskAsync - failed to overwrite previous store with new temp store")
                    val deleted = store.file.delete()
                    if (deleted) {
                        if (!tmp.renameTo(store.file)) {
                            ErrorLog.reportError("PersistentStoreImpl.writeToDiskAsync - failed to overwrite previous store with new temp store after deleting previous store.")
                        }
                    }
                }
            }
        }

        private fun serialize(values: Map<String, Any>): ByteArray {
            val mainJson = JSONObject()
            for (key in values.keys) {
                val value = values[key]
                // Every key gets a str_ prefix, which deserialize strips; for example, the key
                // revision is stored as str_revision.
                mainJson.put("str_$key", value)
            }
            return mainJson.toString().toByteArray(Charset.defaultCharset())
        }

        private fun deserialize(data: ByteArray): HashMap<String, Any> {
            val c = String(data, Charset.defaultCharset())
            val mainJson = JSONObject(JSONTokener(c))
            val iterator = mainJson.keys()
            val map = HashMap<String, Any>()
            while (iterator.hasNext()) {
                val keyWithPrefix = iterator.next()
                val key = keyWithPrefix.substring("str_".length)
                // getString returns text for every value, so numbers come back as their string
                // form.
                map[key] = mainJson.getString(keyWithPrefix)
            }
            return map
        }
    }
}
