package com.quavatix.usagemonitorlib.android.ui

import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.quavatix.android.ondevicevpn.vpnservice.OnDeviceVpnService
import com.quavatix.supportlib.PlayStoreUpdates
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.MonitorManager
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitorlib.android.ui.cards.AppUpdateCard
import com.quavatix.usagemonitorlib.android.ui.cards.CertificateInstallCard
import com.quavatix.usagemonitorlib.android.ui.cards.VpnPermissionCard
import com.quavatix.usagemonitorlib.android.ui.certificateinstall.SaveCertificateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import java.io.ByteArrayOutputStream
import java.io.File

class VpnAndSupportLibTest : AppHarness() {
    /**
     * A getter, so each use gets the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Registered and onboarded, with the server's settings given [extra] first. */
    private fun onboarded(extra: String = "") {
        // Inserts extra right after the first "{". Each member must therefore end with a comma:
        // `{"a":1}` with `"vpnEnabled": true,` becomes `{` newline `"vpnEnabled": true,"a":1}`.
        File(data, "settings.json").let { it.writeText(it.readText().replaceFirst("{", "{\n$extra")) }
        registerOnboarded()
    }

    @Test
    fun theVpnCardAsksForThePermissionCountsARefusalAndStartsTheVpnOnceGranted() {
        onboarded(""""vpnEnabled": true, "vpnDisallowedAndroidApps": "com.example.bank", "vpnMaxPermissionRejectedCount": 1,""")
        // A non-null prepare result means the VPN permission is still needed, so the system dialog
        // would be asked for.
        ShadowVpnService.setPrepareResult(Intent("com.android.vpndialogs.ConfirmDialog"))
        val main = launchMain()
        pressCard(main, VpnPermissionCard::class.java)
        val notifications = app.getSystemService(NotificationManager::class.java)
        assertNotNull(shadowOf(notifications).getNotification(3))
        assertFalse(UMSDK.hasVPNPermissionBeenRejected())
        // asked again without the permission: the user turned it down
        pressCard(main, VpnPermissionCard::class.java)
        assertTrue(UMSDK.hasVPNPermissionBeenRejected())

        // A null prepare result means the permission is already granted.
        ShadowVpnService.setPrepareResult(null)
        pressCard(main, VpnPermissionCard::class.java)
        // Drains all started services and keeps the last VPN one. last() throws if none was
        // started.
        val start = generateSequence { shadowOf(app).nextStartedService }.last { it.component?.className == OnDeviceVpnService::class.java.name }
        // Starts the service by hand, as Robolectric does not run started services itself.
        val vpn = Robolectric.buildService(OnDeviceVpnService::class.java, start).create().startCommand(0, 1)
        assertTrue(OnDeviceVpnService.isVpnRunning())
        assertEquals("com.example.bank", OnDeviceVpnService.configuration!!.disallowedApps)
        assertEquals(UMSDK.PermissionStatus.PERMISSION_GRANTED, UMSDK.getVPNPermissionStatus())
        assertFalse(cards(main).any { it is VpnPermissionCard })
        // Destroying the service must also clear the running state.
        vpn.destroy()
        assertFalse(OnDeviceVpnService.isVpnRunning())
    }

    /** The system's media store, as far as a new download goes: its name, and its content in [saved]. */
    class MediaStoreDownloads : ContentProvider() {
        /**
         * Collects the bytes the app writes into the new download.
         */
        val saved = ByteArrayOutputStream()
        var name: String? = null
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            name = values?.getAsString(MediaStore.Downloads.DISPLAY_NAME)
            // The returned URI is given the saved stream, so the app's output stream for it writes
            // into saved.
            return Uri.withAppendedPath(uri, "1").also { shadowOf(context!!.contentResolver).registerOutputStream(it, saved) }
        }
        /**
         * Only insert is needed. Queries give no cursor, and deletes and updates touch nothing.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun theCertificateCardSavesTheServersCertificateForTheSecuritySettingsAndGoesOnceInstalled() {
        onboarded(""""vpnEnabled": true,""")
        ShadowVpnService.setPrepareResult(null)
        // Registered under the media store authority, so MediaStore.Downloads URIs reach this
        // provider.
        val downloads = Robolectric.setupContentProvider(MediaStoreDownloads::class.java, MediaStore.AUTHORITY)
        val main = launchMain()
        pressCard(main, CertificateInstallCard::class.java)
        val save = shadowOf(main).nextStartedActivity
        assertEquals(SaveCertificateActivity::class.java.name, save.component!!.className)
        val screen = Robolectric.buildActivity(SaveCertificateActivity::class.java, save).setup().get()
        assertEquals(PassiveSettings.getString("vpnOnDeviceCertificate"), downloads.saved.toString("US-ASCII"))
        assertTrue(downloads.name!!.endsWith(".crt"))
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(screen).nextStartedActivity.action)
        assertEquals(UMSDK.PermissionStatus.PERMISSION_REQUIRED, UMSDK.getCertificatePermissionStatus())

        // the server's settings report the certificate in use
        File(data, "settings.json").let { it.writeText(it.readText().replaceFirst("{", "{\n\"vpnOnDeviceCertificateInstalled\": true,")) }
        assertTrue(MonitorManager.fetchSettings())
        assertEquals(UMSDK.PermissionStatus.PERMISSION_GRANTED, UMSDK.getCertificatePermissionStatus())
        assertFalse(cards(launchMain()).any { it is CertificateInstallCard })
    }

    @Test
    fun anUpdateThePlayStoreOffersShowsItsCardWhichStartsTheUpdate() {
        onboarded(""""androidShowAppUpdateAvailable": true,""")
        shadowOf(app).grantPermissions(*UMSDK.getAndroidPermissionsForMonitoring())
        val store = FakeAppUpdateManager(app)
        // Version code 2 is offered as an immediate update.
        store.setUpdateAvailable(2, AppUpdateType.IMMEDIATE)
        // The factory is global state, so it is restored in finally even when an assertion fails.
        PlayStoreUpdates.managerFactory = { store }
        try {
            launchMain()
            waitFor { InternalSettings.getBoolean("appUpdateAvailable") }
            // The card is looked for on a fresh launch, after the update flag has been stored.
            pressCard(launchMain(), AppUpdateCard::class.java)
            assertTrue(store.isImmediateFlowVisible)
        } finally {
            PlayStoreUpdates.managerFactory = { com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(it) }
        }
    }

    /** The Play Store's referrer service, as the install referrer library binds it. */
    private fun playStoreWithReferrer(referrer: String) {
        val vending = "com.android.vending"
        // The Play Store package must be installed and enabled, or the referrer library will not
        // bind its service.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = vending
            longVersionCode = 90000000
            applicationInfo = ApplicationInfo().apply { packageName = vending; enabled = true }
        })
        val service = ComponentName(vending, "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        // The referrer library binds by this action, so the service needs the matching filter.
        shadowOf(app.packageManager).addIntentFilterForService(service,
            android.content.IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        // Binding returns this object. It answers every referrer request with the given referrer.
        shadowOf(app).setComponentNameAndServiceForBindService(service, object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", referrer) }
        })
    }

    @Test
    fun aZeroConfigReferrerFromThePlayStoreRegistersTheProvidersPanelist() {
        playStoreWithReferrer("utm_source=play&utm_medium=zeroconfig&utm_content=PROV-2002")
        // The request is asynchronous, so the stored referrer is polled before main is launched.
        SDKFacade.getSupportLib()!!.requestInstallReferrerFromPlayStoreAsync()
        waitFor { PassiveSettings.getString("installReferrer")!!.contains("zeroconfig") }
        launchMain()
        waitFor { UMSDK.isUserRegistered() }
        assertEquals("Provider Panelist", UMSDK.getDisplayName())
    }
}
