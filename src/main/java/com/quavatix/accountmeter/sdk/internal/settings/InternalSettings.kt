/*
 * Holds SDK-internal state in "rushsdk_InternalSettings": the activation flag, the selected
 * service ids, manifest-load markers, virtual-time stamps and a TOTP secret kept as Base64.
 * Defaults are seeded on first access. storeTotpSecret writes only when the value changed and then
 * notifies the listeners on the caller's thread.
 */
package com.quavatix.accountmeter.sdk.internal.settings

import android.util.Base64

/**
 * InternalSettings
 *
 * Exposes all settings stored within the "rushsdk_InternalSettings" store,
 * and notifies the settings changed listeners after the settings are changed.
 *
 */
public object InternalSettings : BaseSettings(
    "rushsdk_InternalSettings")
{
    init
    {
        applyDefaults(reset = false)
    }

    fun storeTotpSecret(
        totpSec: ByteArray?,
    )
    {
        var totpSecAsString: String? = null

        // NO_WRAP gives a single line without line breaks; a null secret returns below without
        // writing or notifying.
        if (totpSec != null) {
            totpSecAsString = Base64.encodeToString(
                totpSec,
                Base64.NO_WRAP
            )
        }

        if (totpSecAsString == null) {
            return
        }

        val m = StoreEditor(store)

        val keysAffected = hashSetOf<String>()
        val key = "totpSec"

        val value = store.getString("totpSec")

        // The comparison is on the Base64 string, so storing the same bytes twice writes once, and
        // the second call neither applies nor notifies.
        if (value == null || value != totpSecAsString) {
            keysAffected.add(key)
            m.setString(key, totpSecAsString)
        }

        // Only persist and notify when the stored value changed.
        if (keysAffected.size > 0) {
            m.apply()
            notifyKeysChanged(keysAffected)
        }
    }

    fun getTermsAgreed(): Boolean = getBoolean("termsAgreed")

    fun getSdkActivated(): Boolean = getBoolean("sdkActivated")

    fun getSelectedServiceIdList(): String? = getString("selectedServiceIds")

    fun setSelectedServiceIdList(ids: String) = setString("selectedServiceIds", ids)

    /**
     * Booleans are stored as the strings "true" or "false" through setString.
     */
    fun set(key: String, value: Boolean) = setString(key, value.toString())

    /**
     * Setting null stores "" instead.
     */
    var lastServiceProcessorManifestUrlLoaded: String?
        get() = getString("lastServiceProcessorManifestUrlLoaded")
        set(value) = setString("lastServiceProcessorManifestUrlLoaded", value ?: "")

    var sdkVersionWhenManifestLoaded: String?
        get() = getString("sdkVersionWhenManifestLoaded")
        set(value) = setString("sdkVersionWhenManifestLoaded", value ?: "")

    private fun setString(key: String, value: String) = edit().also { it.putString(key, value) }.apply()

    override fun notifyKeysChanged(keysAffected: Set<String>) {
        // shallow-copy the listeners under the lock
        val copy: ArrayList<SettingsListener>

        synchronized(this) {
            copy = ArrayList(this@InternalSettings.listeners)
        }

        // And notify them all.
        for (listener in copy) {
            listener.onSettingsChanged(keysAffected)
        }
    }

    override fun applyDefaults(reset: Boolean) {
        val m = StoreEditor(store)

        if (reset) {
            m.reset()
        }

        // sdkActivated defaults to true only when the key is missing, so a stored false survives a
        // non-reset pass.
        if (!m.existingKeys.contains("sdkActivated")) {
            m.setBoolean("sdkActivated", true)
        }
        
        // The virtual-time stamps start at 0 until a real time is recorded.
        m.putIntIfAbsent("lastDgpCreatedVirtualTime", 0)
        m.putIntIfAbsent("lastDgpUploadVirtualTime", 0)
        m.putIntIfAbsent("lastSettingsDownloadVirtualTime", 0)

        m.apply()
    }
}
