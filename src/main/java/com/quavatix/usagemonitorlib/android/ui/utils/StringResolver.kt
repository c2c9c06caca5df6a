package com.quavatix.usagemonitorlib.android.ui.utils

import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.strings.AppStringsManager

/**
 * The app's display strings: the server's strings for the current language where it has one
 * under the resource's name, otherwise the Android resource.
 */
object StringResolver {
    val instance: StringResolver
        get() = this

    @JvmStatic
    fun resolve(id: Int): String {
        val resources = ContextProvider.getApplicationContext().resources
        return AppStringsManager.getString(resources.getResourceEntryName(id)) ?: resources.getString(id)
    }

    fun get(id: Int): String = resolve(id)

    fun getString(id: Int): String = resolve(id)

    @JvmStatic
    fun format(id: Int, vararg args: Any?): String = String.format(resolve(id), *args)

    fun resolveFormat(id: Int, vararg args: Any?): String = format(id, *args)

    fun resolveFormatted(id: Int, vararg args: Any?): String = format(id, *args)

    fun getFormattedString(id: Int, vararg args: Any?): String = format(id, *args)

    fun resolvePlural(count: Int, singularId: Int, pluralId: Int): String = format(if (count == 1) singularId else pluralId, count)

    /** A text the server's settings give under [key]. */
    fun resolveKey(key: String): String = PassiveSettings.getString(key) ?: ""

    fun getSetting(key: String): String = resolveKey(key)
}
