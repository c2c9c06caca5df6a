/*
 * Pulls settings for this store from a remote server and writes the returned key/value pairs
 * through the store's editor. update queues the fetch on a background thread, while updateBlocking
 * runs the same task on the caller's thread and turns any exception into false. The subclass
 * supplies the revision and URL sent with each request.
 */
package com.quavatix.usagemonitor.android.settings

import com.quavatix.usagemonitor.android.network.ConfigRequest
import com.quavatix.usagemonitor.android.network.MapResponse
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Callable
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

abstract class RemoteSettingsUpdater(storeName: String) : BaseSettings(storeName) {
    private val requestQueue: BlockingQueue<Runnable> = LinkedBlockingQueue()
    /**
     * No core threads, a maximum of one thread and an unbounded queue mean queued fetches run one
     * at a time in submit order, and an idle thread ends after one second.
     */
    private val updateThreadPool: ThreadPoolExecutor = ThreadPoolExecutor(
            0, 1, (1.toLong()),
            TimeUnit.SECONDS,
            requestQueue
    ) { runnable -> createUpdaterThread(runnable) }

    private fun createUpdaterThread(r: Runnable): Thread {
        return Thread(r, "UMSettings updater")
    }

    /*
     * Update/pull settings from the remote server
     */
    fun update(clientKey: String) {
        // The returned Future is dropped, so the caller never sees the task's result or any
        // exception it throws.
        updateThreadPool.submit(
                SettingsFetchTask(
                        clientKey
                )
        )
    }

    fun updateBlocking(clientKey: String?): Boolean {
        val task = SettingsFetchTask(clientKey)
        return try {
            task.call()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    internal abstract val settingsRevision: Int

    internal abstract val urlForSettingsRequest: String?

    private inner class SettingsFetchTask(private val mClientKey: String?) : Callable<Boolean> {
        @Throws(Exception::class)
        override fun call(): Boolean {
            // A null or empty client key skips the request and counts as success.
            if (!mClientKey.isNullOrEmpty()) {
                val settingsRevision = settingsRevision
                val url = urlForSettingsRequest ?: return false
                val request =
                        ConfigRequest(url, mClientKey, settingsRevision)
                // A response of another type throws ClassCastException here, which updateBlocking
                // reports as false.
                val response = request.fetch() as MapResponse

                val values = response.values
                if (response.success && values != null) {
                    val editor = editor
                    for (key in values.keys) {
                        // Null values are skipped, so they never overwrite stored keys.
                        val value = values[key] ?: continue
                        editor.set(key, value)
                    }
                    editor.commit()
                }

                return response.success
            }

            return true
        }
    }
}
