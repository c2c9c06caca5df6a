/*
 * Keeps the SDK's server endpoints, intervals and identity keys in the
 * "rushsdk_AccountMeterSettings" store. applyDefaults(reset) seeds keys that are missing and picks
 * the server group already stored. It writes that group's URL set with putStringIfAbsent and then
 * applies everything once. applyDevServerUrls instead overwrites the group id and the URLs with
 * the dev set. updateSettings runs a SettingsFetchTask synchronously on the caller's thread, and
 * notifyKeysChanged passes changed keys on to the registered listeners.
 */
package com.quavatix.accountmeter.sdk.internal.settings

import com.quavatix.accountmeter.sdk.internal.utils.Logger
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * AccountMeterSettings
 *
 * Holds the server endpoints and the general SDK defaults.
 * This settings identifies the endpoints in use.
 *
 */
public object AccountMeterSettings : BaseSettings("rushsdk_AccountMeterSettings")
{
    /**
     * Runs on first access to the object, so the store is seeded before any getter reads it;
     * initialise() repeats it without reset, which leaves stored values as they are.
     */
    init
    {
        applyDefaults(reset = false)
    }

    fun initialise() = applyDefaults(reset = false)

    /**
     * No core threads, at most one worker that ends after 1 second idle, and an unbounded queue,
     * so submitted tasks run one at a time in order.
     */
    private val settingsRunner: Executor = ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS, LinkedBlockingQueue(), ThreadFactory { r: Runnable ->
        Thread(r, "UMSettings updater")
    })

    /**
     * call() runs on the calling thread, not on settingsRunner; any exception is printed and gives
     * false, so false means either a false result or a throw.
     */
    fun updateSettings(token:String?) : Boolean {
        var result = false
        try {
            val fetchTask = SettingsFetchTask(this, token)
            result = fetchTask.call()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    private fun applyDefaults(
        editor: StoreEditor,
        serverGroupId: String?,
    )
    {
        // Only a non-null, non-empty group id is used; null on first run, or the "" seeded below,
        // both fall back to the production group.
        val serverGroup = if (serverGroupId?.isEmpty() == false) {
            serverGroupId
        }
        else {
            // "www" is for prod, "dev" is for development/testing
            "www.meter-host.example"
        }

        // Each pair is written only if absent, so a URL already stored, e.g. by
        // applyDevServerUrls, is not replaced by a later default pass.
        val urls = this.getServerUrls(serverGroup)
        for (pair in urls) {
            editor.putStringIfAbsent(pair.first, pair.second)
            Logger.logInfo("setDefault ${pair.first} = ${pair.second}")
        }
    }

    /**
     * Server endpoints for the given server group id.
     */
    private fun getServerUrls(serverGroupId: String): ArrayList<Pair<String, String>> {
        // The group id pair goes in first for every group, so even an unknown group gives a
        // one-element list that still gets stored.
        val list: ArrayList<Pair<String, String>> = ArrayList()

        list.add(
            Pair(
                "serverGroupId",
                serverGroupId
            )
        )

        // Matching is exact string equality; any other value logs and returns only the group id
        // pair.
        when (serverGroupId) {
            "www.meter-host.example" -> {
                list.add(
                    Pair(
                        "urlRegistration",
                        "https://api.meter-vendor.example/v1/registration/account-meter"
                    )
                )
                list.add(
                    Pair(
                        "urlGetSettings",
                        "https://api.meter-vendor.example/v1/settings"
                    )
                )
                list.add(
                    Pair(
                        "urlDgpUpload",
                        "https://upload.meter-host.example/v1/dgp"
                    )
                )
                list.add(
                    Pair(
                        "inAppMessagingSubscribeUrl",
                        "https://api.prod-zone.example/v1/pubnub-gateway/subscribe"
                    )
                )
                list.add(
                    Pair(
                        "inAppMessagingStatusUrl",
                        "https://api.prod-zone.example/v1/inapp-messaging/statuses"
                    )
                )
            }

            "dev.meter-host.example" -> {
                setDevServerUrls(list)
            }

            else -> {
                Logger.logDebug("AccountMeterSettings.getServerUrls - unknown server id: ${serverGroupId}")
            }
        }

        return list
    }

    /**
     * Shared by getServerUrls and applyDevServerUrls, so both write the same five dev keys.
     */
    private fun setDevServerUrls(list: java.util.ArrayList<Pair<String, String>>) {
        list.add(
            Pair(
                "urlRegistration",
                "https://api-dev.dev-zone.example/v1/registration/account-meter"
            )
        )
        list.add(
            Pair(
                "urlGetSettings",
                "https://api-dev.dev-zone.example/v1/settings"
            )
        )
        list.add(
            Pair(
                "urlDgpUpload",
                "https://api.dev-zone.example/v1/dgp"
            )
        )
        list.add(
            Pair(
                "inAppMessagingSubscribeUrl",
                "https://secondary-api-dev.dev-zone.example/v1/pubnub-gateway/subscribe"
            )
        )
        list.add(
            Pair(
                "inAppMessagingStatusUrl",
                "https://secondary-api-dev.dev-zone.example/v1/inapp-messaging/statuses"
            )
        )
    }

    /**
     * These getters read the store on each access, so they see whatever an applied editor last
     * wrote.
     */
    val serviceProcessorManifestUrl: String? get() = getString("serviceProcessorManifestUrl")
    val serviceProcessorManifestUrlDebugOverride: String? get() = getString("serviceProcessorManifestUrlDebugOverride")
    val serverGroupId: String? get() = getString("serverGroupId")

    fun getClientId(): String? = getString("clientId")

    /**
     * The copy is made while holding this object's monitor and the listeners are called outside
     * it, so a listener that registers or unregisters does not change the list being looped over.
     */
    override fun notifyKeysChanged(keysAffected: Set<String>) {
        // shallow-copy the listeners under the lock
        val copy: ArrayList<SettingsListener>

        synchronized(this)
        {
            copy = ArrayList(this@AccountMeterSettings.listeners)
        }

        // And notify them all.
        for (listener in copy) {
            listener.onSettingsChanged(keysAffected)
        }
    }


    /**
     * Every change below goes through the single editor m and reaches the store only at the one
     * apply at the end.
     */
    override fun applyDefaults(reset: Boolean) {
        val m = StoreEditor(store)

        if (reset) {
            m.reset()
        }

        val detectedServerGroup = store.getString("serverGroupId")
        val deviceIdGuid = store.getString("deviceIdGuid")
        val installReferrer = store.getString("installReferrer")

        // Use known value (even if it's null) or if it is not yet defined, then initialise to "" so it won't be null.
        m.putStringIfAbsent("serverGroupId", detectedServerGroup ?: "")
        m.putStringIfAbsent("deviceIdGuid", deviceIdGuid ?: "")
        m.putStringIfAbsent("installReferrer", installReferrer ?: "")

        applyDefaults(
            editor = m,
            serverGroupId = detectedServerGroup
        )
        // the server URLs the host set survive a reset, as the server group does
        store.keys().filter { it.startsWith("url") }.forEach { key -> store.getString(key)?.let { m.putString(key, it) } }

        // All are if-absent, so values kept from earlier runs or downloads stay; the size
        // threshold is 50 * 1024 = 51200.
        m.putIntIfAbsent("revision", 0)
        m.putIntIfAbsent("dgpInterval", 1800)
        m.putIntIfAbsent("dgpUploadIntervalNonroaming", 3600)
        m.putIntIfAbsent("heartbeatInterval", 900)
        m.putIntIfAbsent("settingsInterval", 3600)
        m.putIntIfAbsent("dgpUploadFileSizeThreshold", 50 * 1024)

        // The long counterpart of the if-absent puts: setLong runs only when the key is missing.
        if (!m.existingKeys.contains("jitterThreshold")) {
            m.setLong("jitterThreshold", 2000)
        }

        m.putStringIfAbsent("ipv4TimeSyncUrl", "https://config.prod-zone.example/")
        m.putStringIfAbsent("ipv6TimeSyncUrl", "https://config-ipv6.prod-zone.example/")

        m.apply()
    }

    /**
     * Uses putString, so the group id and all five URLs are overwritten even if already set; the
     * next applyDefaults then reads the dev group as the stored one.
     */
    fun applyDevServerUrls() {
        val list: java.util.ArrayList<Pair<String, String>> = ArrayList()

        list.add(
            Pair(
                "serverGroupId",
                "dev.meter-host.example"
            )
        )

        setDevServerUrls(list)

        val m = StoreEditor(store)

        for (pair in list) {
            m.putString(pair.first, pair.second)
            Logger.logInfo("set ${pair.first} = ${pair.second}")
        }

        m.apply()
    }

    /**
     * Returns the suffixes of keys named "<prefix>.<name>" whose stored boolean is false; e.g.
     * prefix "svc" with "svc.a"=false and "svc.b"=true gives ["a"], while "svcx" does not match.
     */
    fun getKeysWithPrefix(filterPrefix: String): Array<String> {
        val keys = mutableListOf<String>()

        val prefix = "$filterPrefix."
        val prefixLength = prefix.length
        val allKeys = store.keys()

        for (key in allKeys) {
            if (key.startsWith(prefix)) {
                if (!store.getBoolean(key)) {
                    val actualKey: String = key.substring(prefixLength)
                    keys.add(actualKey)
                }
            }
        }

        return keys.toTypedArray()
    }
}
