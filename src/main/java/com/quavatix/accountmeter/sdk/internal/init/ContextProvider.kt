package com.quavatix.accountmeter.sdk.internal.init

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Simple ContentProvider to ensure that the SDK initialisation occurs before application code
 * although this does depend upon the provider that we declare getting run before any others
 */
class ContextProvider: ContentProvider() {
    companion object {
        /**
         * Reading this before onCreate has run, or when onCreate got no context, throws
         * UninitializedPropertyAccessException.
         */
        lateinit var applicationContext: Context
            private set
    }

    override fun onCreate(): Boolean {
        // The application context is kept rather than the provider's own, so it stays valid for
        // the whole process.
        context?.let { applicationContext = it.applicationContext }
        return true
    }

    /**
     * This provider serves no data: every query, insert, delete and update is a no-op.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

}
