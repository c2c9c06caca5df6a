package com.quavatix.usagemonitor.android

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.quavatix.usagemonitor.android.core.MonitorManager
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.settings.LegalDocumentSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.VirtualClock
import org.junit.After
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
import panelserver.PanelServer
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PanelServerJobsTest {
    private lateinit var server: PanelServer
    private lateinit var uploads: File
    private val received = ArrayList<Intent>()
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        Robolectric.setupContentProvider(ContextProvider::class.java)
        uploads = Files.createTempDirectory("uploads").toFile()
        server = PanelServer.start(0, Paths.get("stubs/panel-server/data").toAbsolutePath(), uploads.toPath())
        // the host's part: the app's server URLs point at the stand-in server
        PassiveSettings.editor.apply {
            set("clientId", "")
            set("urlRegistration", server.baseUrl() + "/v1/registration")
            set("urlGetSettings", server.baseUrl() + "/v1/settings")
        }.commit()
        val filter = IntentFilter()
        listOf("ACTION_REGISTRATION_SUCCEEDED", "ACTION_REGISTRATION_FAILED", "ACTION_SELECT_CLIENT_IDENTIFIER").forEach(filter::addAction)
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received.add(intent) }
        }, filter)
    }

    @After
    fun stopServer() = server.stop()

    private fun awaitBroadcast(): Intent {
        val deadline = System.currentTimeMillis() + 20000
        while (received.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return received.removeAt(0)
    }

    @Test
    fun registrationStoresTheClientThenSettingsLegalDocumentsAndAcceptance() {
        UMSDK.register("ann@example.com", "ann-secret")
        assertEquals("ACTION_REGISTRATION_SUCCEEDED", awaitBroadcast().action)
        assertTrue(UMSDK.isUserRegistered())
        assertEquals("Ann Example", UMSDK.getDisplayName())
        assertEquals(7, PassiveSettings.getInteger("revision"))
        assertEquals(server.baseUrl() + "/v1/dgp", PassiveSettings.getString("urlDgpUpload"))
        assertEquals("3", LegalDocumentSettings.getString("downloadedTermsVersion"))
        assertTrue(SDKFacade.getLocalTermsFileUrl()!!.startsWith("file://"))

        assertFalse(UMSDK.areTermsAgreed())
        SDKFacade.recordLegalsAccepted(PassiveSettings.getString("termsUrl"), PassiveSettings.getString("privacyPolicyUrl"))
        assertTrue(UMSDK.areTermsAgreed())
        assertFalse(SDKFacade.legalsNeedAccepting())
    }

    @Test
    fun wrongCredentialsFailAndAnAmbiguousPanelistPicksAnIdentifier() {
        UMSDK.register("ann@example.com", "wrong")
        val failed = awaitBroadcast()
        assertEquals("ACTION_REGISTRATION_FAILED", failed.action)
        assertEquals(0, failed.getIntExtra("EXTRA_REGISTRATION_FAILURE_REASON", -1))

        UMSDK.register("family@example.com", "family-secret")
        val select = awaitBroadcast()
        assertEquals("ACTION_SELECT_CLIENT_IDENTIFIER", select.action)
        assertEquals(listOf("07700 900001", "Kitchen tablet"), select.getStringArrayExtra("EXTRA_CLIENT_IDENTIFIER_VALUES")!!.toList())
        UMSDK.selectClientIdentifier("Kitchen tablet")
        assertEquals("ACTION_REGISTRATION_SUCCEEDED", awaitBroadcast().action)
        assertEquals("P-3003", PassiveSettings.getString("panelistId"))
        assertTrue(uploads.listFiles()!!.any { it.readText().contains("Kitchen tablet") })
    }

    @Test
    fun theServerClockAndLocationAreTakenAndTheDgpIsUploaded() {
        UMSDK.register("ann@example.com", "ann-secret")
        awaitBroadcast()
        assertTrue(VirtualClock.syncWithServer())
        assertEquals("127.0.0.1", VirtualClock.getLastIpv4ConfigResponse()!!.ipV4Address)

        SDKFacade.recordLegalsAccepted(PassiveSettings.getString("termsUrl"), PassiveSettings.getString("privacyPolicyUrl"))
        MonitorManager.startMonitoring("test")
        MonitorManager.saveDgpAndReset("forced")
        assertTrue(MonitorManager.uploadDgpFiles())
        MonitorManager.stopMonitoring("test")
        val upload = uploads.listFiles()!!.filter { it.name.startsWith("dgp-upload") }
        assertTrue(upload.isNotEmpty())
        assertTrue(upload[0].readText().contains(UMSDK.getPassiveClientKey()!!))
    }
}
