package com.quavatix.usagemonitor.android

import android.Manifest
import android.app.Application
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.settings.SetConsumer
import com.quavatix.usagemonitor.android.settings.SettingsBatch
import com.quavatix.usagemonitor.android.settings.DeviceSpecificSettings
import com.quavatix.usagemonitor.android.settings.PersistentStoreImpl
import com.quavatix.usagemonitor.android.settings.TimeCorrectionSettings
import com.quavatix.usagemonitor.android.settings.UserSettingsStore
import com.quavatix.usagemonitor.android.utils.VirtualClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UsageMonitorSdkTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun createProviders() {
        Robolectric.setupContentProvider(ContextProvider::class.java)
    }

    /**
     * Waits up to 5 s for the write; on timeout it returns quietly and the later read is what
     * fails.
     */
    private fun awaitFile(name: String, text: String) {
        val file = File(app.filesDir, name)
        val deadline = System.currentTimeMillis() + 5000
        while (!(file.exists() && file.readText().contains(text)) && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    @Suppress("UNCHECKED_CAST")
    private fun forgetOpenStores() {
        // Clearing the cache of open stores makes the next getInstance read from disk, as a new
        // process would.
        val field = PersistentStoreImpl::class.java.getDeclaredField("instanceCache").apply { isAccessible = true }
        (field.get(null) as MutableMap<String, *>).clear()
    }

    @Test
    fun settingsHaveDefaultsTellObserversOfChangesOnlyAndSurviveANewProcess() {
        assertTrue(UMSDK.isSDKActivated())
        assertEquals(0L, InternalSettings.getLong(InternalSettings.InternalKeys.INTERNAL_LONG_PRIVACY_MODE_END_TIME))
        val told = ArrayList<Set<String>>()
        val observer = SetConsumer { told.add(it) }
        InternalSettings.addObserver(observer)
        // The flipped value makes the first commit a change. sdkActivated is already true, so
        // observers hear only guestModeActive, and the second, equal commit tells them nothing.
        val guestMode = !InternalSettings.getBoolean("guestModeActive")
        InternalSettings.editor.apply { set("sdkActivated", true); set("guestModeActive", guestMode) }.commit()
        InternalSettings.editor.apply { set("guestModeActive", guestMode) }.commit()
        InternalSettings.removeObserver(observer)
        assertEquals(listOf(setOf("guestModeActive")), told)

        forgetOpenStores()
        val store = PersistentStoreImpl.getInstance(app, "DiagnosticSettings")
        SettingsBatch(store).apply { putString("acceptedTermsUrl", "https://terms") }.commit()
        // The file name is lowercase, keys are prefixed str_, and JSON escapes the slashes.
        awaitFile("diagnosticsettings", "\"str_acceptedTermsUrl\":\"https:\\/\\/terms\"")
        forgetOpenStores()
        assertEquals("https://terms", PersistentStoreImpl.getInstance(app, "DiagnosticSettings").getString("acceptedTermsUrl"))
    }

    @Test
    fun virtualClockCorrectsTimeAndCountsEvents() {
        TimeCorrectionSettings.editor.apply { set("clockDrift", 60_000L) }.commit()
        VirtualClock.init()
        val now = System.currentTimeMillis()
        // A drift of 60000 ms puts virtual time 60 s ahead of the system clock, within 1 s.
        assertEquals((now + 60_000L).toDouble(), VirtualClock.getCurrentVirtualTime().toDouble(), 1000.0)
        val first = VirtualClock.createRealtimeTimestamp(42)
        val second = VirtualClock.createRealtimeTimestamp(43)
        assertEquals(first.eventCounter + 1, second.eventCounter)
        // A clone keeps the event counter unless its last argument is true, which takes the next
        // one.
        assertEquals(second.eventCounter, VirtualClock.cloneTimestamp(second, 431, false).eventCounter)
        assertEquals(second.eventCounter + 1, VirtualClock.cloneTimestamp(second, 431, true).eventCounter)
    }

    @Test
    fun deviceSpecificSettingsMatchTheDeviceDescription() {
        ShadowBuild.setManufacturer("Xiaomi")
        ShadowBuild.setModel("Redmi 9")
        PassiveSettings.editor.apply {
            set("androidPromptForAutoStartPattern", "^Xiaomi .* Android")
            set("androidExcludeFromRecentsPattern", "^Samsung")
            set("androidPromptToLockToRecentsScreenPattern", "[unclosed")
        }.commit()
        // The pattern is matched against a description holding both manufacturer and model.
        assertTrue(DeviceSpecificSettings.promptForAutoStart())
        assertFalse(DeviceSpecificSettings.excludeFromRecentsEnabled())
        // An unclosed bracket is an invalid pattern, and it yields false instead of throwing.
        assertFalse(DeviceSpecificSettings.promptToLockToRecentsScreen())
        InternalSettings.editor.apply { set("testExcludeFromRecents", true) }.commit()
        // The test setting forces exclusion whatever the pattern says.
        assertTrue(DeviceSpecificSettings.excludeFromRecentsEnabled())
    }

    @Test
    fun permissionStatusesFollowSettingsAndGrants() {
        PassiveSettings.editor.apply { set("vpnEnabled", false) }.commit()
        assertEquals(UMSDK.PermissionStatus.FEATURE_NOT_ENABLED, UMSDK.getVPNPermissionStatus())
        assertEquals(UMSDK.PermissionStatus.FEATURE_NOT_ENABLED, UMSDK.getCertificatePermissionStatus())
        PassiveSettings.editor.apply { set("vpnEnabled", true); set("vpnOnDeviceCertificate", "-----BEGIN CERTIFICATE-----") }.commit()
        // A certificate that is set but not installed still needs the user's permission.
        assertEquals(UMSDK.PermissionStatus.PERMISSION_REQUIRED, UMSDK.getCertificatePermissionStatus())
        PassiveSettings.editor.apply { set("vpnOnDeviceCertificateInstalled", true) }.commit()
        assertEquals(UMSDK.PermissionStatus.PERMISSION_GRANTED, UMSDK.getCertificatePermissionStatus())

        PassiveSettings.editor.apply { set("enableMonitor_calls", true) }.commit()
        UMSDK.setHostAppPermissions(arrayListOf(Manifest.permission.POST_NOTIFICATIONS))
        val permissions = UMSDK.getAndroidPermissionsForMonitoring().toList()
        // Enabling calls monitoring adds READ_PHONE_STATE, ahead of the host's own permissions.
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS), permissions)
        assertTrue(com.quavatix.usagemonitor.android.core.SDKFacade.havePermissionsToPromptFor(app))
        shadowOf(app).grantPermissions(*permissions.toTypedArray())
        assertFalse(com.quavatix.usagemonitor.android.core.SDKFacade.havePermissionsToPromptFor(app))
    }

    @Test
    fun usersComeFromTheFamilyMembersSetting() {
        val store = UserSettingsStore.instance
        PassiveSettings.editor.apply {
            set("userFamilyMembers", """[{"id":"a","name":"Ann","avatarId":1,"collectsData":true},
                {"id":"b","name":"Bob","avatarId":2,"collectsData":false}]""")
        }.commit()
        assertEquals(2, store.getUserCount())
        val users = store.getUsers(true, true)
        assertEquals(listOf("Ann", "Bob"), users.map { it.username })
        // collectsData false gives a user who cannot be monitored.
        assertFalse(users[1].canBeMonitored)
        com.quavatix.usagemonitor.android.core.SDKFacade.setSingleActiveUser(users[1])
        assertEquals("b", com.quavatix.usagemonitor.android.core.SDKFacade.getSingleActiveUser()?.id)
    }
}
