package com.quavatix.usagemonitor.android.init

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * ContentProvider that captures the application context before Application.onCreate runs, so that the
 * SDK's settings stores can be opened from anywhere in the main process.
 */
class ContextProvider : ContentProvider() {
    companion object {
        private var context: Context? = null

        @get:JvmName("applicationContextValue")
        val applicationContext: Context
            get() = context ?: throw IllegalStateException("ContextProvider has not been created yet")

        fun getApplicationContext(): Context = applicationContext
    }

    override fun onCreate(): Boolean {
        Companion.context = context?.applicationContext
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
