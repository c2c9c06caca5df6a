package com.quavatix.usagemonitor.android

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.quavatix.usagemonitor.android.core.MonitorManager
import com.quavatix.usagemonitor.android.core.SDKCore
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.dgp.DgpPayloadEncoder
import com.quavatix.usagemonitor.android.files.FileManager
import com.quavatix.usagemonitor.android.strings.AppStringsManager
import org.json.JSONObject
import java.lang.reflect.Proxy
import java.util.Locale
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.settings.DiagnosticSettings
import com.quavatix.usagemonitor.android.settings.InternalSettings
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PanelServerJobsTest {
    private lateinit var server: PanelServer
    private lateinit var data: File
    private lateinit var uploads: File
    private val received = ArrayList<Intent>()
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        Robolectric.setupContentProvider(ContextProvider::class.java)
        // the settings objects outlive a test: each test starts from a fresh install
        listOf(PassiveSettings, InternalSettings, DiagnosticSettings, LegalDocumentSettings).forEach { it.resetToDefaults() }
        // Fixture data is copied into a temp folder, so tests may rewrite its files without
        // changing the stubs.
        uploads = Files.createTempDirectory("uploads").toFile()
        data = Files.createTempDirectory("data").toFile()
        File("stubs/panel-server/data").copyRecursively(data, true)
        // Port 0 takes any free port, which is why every URL is built from baseUrl().
        server = PanelServer.start(0, data.toPath(), uploads.toPath())
        // No host notifications unless a test sets a provider, as the settings-revision test does.
        SDKCore.notificationProviderEx = null
        // the host's part: the app's server URLs point at the stand-in server
        PassiveSettings.editor.apply {
            set("clientId", "")
            set("urlRegistration", server.baseUrl() + "/v1/registration")
            set("urlGetSettings", server.baseUrl() + "/v1/settings")
        }.commit()
        // Results come by LocalBroadcastManager; all four actions land in received in arrival
        // order.
        val filter = IntentFilter()
        listOf("ACTION_REGISTRATION_SUCCEEDED", "ACTION_REGISTRATION_FAILED", "ACTION_SELECT_CLIENT_IDENTIFIER",
                "ACTION_SERVER_DIAGNOSTIC_TESTS_COMPLETE").forEach(filter::addAction)
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received.add(intent) }
        }, filter)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Idles the main looper so that local broadcasts get delivered, for up to 20 seconds. If
     * nothing arrives, removeAt(0) throws IndexOutOfBoundsException.
     */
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

        // Downloaded terms are not agreed until recordLegalsAccepted is called.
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
        // Wrong credentials give failure reason 0.
        assertEquals(0, failed.getIntExtra("EXTRA_REGISTRATION_FAILURE_REASON", -1))

        // This account has several identifiers, so registration pauses until one is picked.
        UMSDK.register("family@example.com", "family-secret")
        val select = awaitBroadcast()
        assertEquals("ACTION_SELECT_CLIENT_IDENTIFIER", select.action)
        assertEquals(listOf("07700 900001", "Kitchen tablet"), select.getStringArrayExtra("EXTRA_CLIENT_IDENTIFIER_VALUES")!!.toList())
        UMSDK.selectClientIdentifier("Kitchen tablet")
        assertEquals("ACTION_REGISTRATION_SUCCEEDED", awaitBroadcast().action)
        assertEquals("P-3003", PassiveSettings.getString("panelistId"))
        // The picked identifier reaches the server, whose request bodies are written to uploads.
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
        // Exactly one DGP file must exist, so no earlier saves may linger.
        val saved = File(FileManager.getFolderPath(MonitorManager.DGP_FOLDER)).listFiles()!!.single()
        val dgp = JSONObject(String(DgpPayloadEncoder.encode(saved.readBytes())))
        assertEquals("forced", dgp.getString("endReason"))
        assertEquals("127.0.0.1", dgp.getJSONObject("monitors").getJSONObject("ipLocationInfo").getString("ipv4Address"))
        assertTrue(MonitorManager.uploadDgpFiles())
        // A successful upload deletes the local file.
        assertFalse(saved.exists())
        fun uploaded() = uploads.listFiles()!!.filter { it.name.startsWith("dgp-upload") }
        assertTrue(uploaded().single().readText().contains(UMSDK.getPassiveClientKey()!!))

        UMSDK.forceEndDgpAndUpload()
        // The forced upload runs on a thread named "UM upload"; each is joined for up to 10 s
        // before counting.
        Thread.getAllStackTraces().keys.filter { it.name == "UM upload" }.forEach { it.join(10000) }
        assertEquals(2, uploaded().size)
        // on its schedule: the heartbeat ends and uploads the DGP once their intervals have passed
        InternalSettings.editor.apply { set("lastDgpCreatedVirtualTime", 0L); set("lastDgpUploadVirtualTime", 0L) }.commit()
        MonitorManager.onHeartbeat()
        assertEquals(3, uploaded().size)
        MonitorManager.stopMonitoring("test")
    }

    @Test
    fun providerIdZeroConfigAndFailuresGiveTheirResults() {
        PassiveSettings.editor.apply { set("installReferrer", "") }.commit()
        SDKFacade.registerWithZeroConfigFromReferrer()
        // An empty referrer gives failure reason 3.
        assertEquals(3, awaitBroadcast().getIntExtra("EXTRA_REGISTRATION_FAILURE_REASON", -1))
        // a referrer with a stray percent sign is read as far as it goes
        PassiveSettings.editor.apply { set("installReferrer", "utm_medium=zeroconfig&utm_campaign=50%off&utm_content=PROV-2002") }.commit()
        SDKFacade.registerWithZeroConfigFromReferrer()
        assertEquals(3, awaitBroadcast().getIntExtra("EXTRA_REGISTRATION_FAILURE_REASON", -1))

        PassiveSettings.editor.apply { set("installReferrer", "utm_source=play&utm_medium=zeroconfig&utm_content=PROV-2002") }.commit()
        SDKFacade.registerWithZeroConfigFromReferrer()
        assertEquals("ACTION_REGISTRATION_SUCCEEDED", awaitBroadcast().action)
        assertEquals("PROV-2002", PassiveSettings.getString("provId"))
        assertEquals("P-2002", PassiveSettings.getString("panelistId"))

        PassiveSettings.editor.apply { set("urlRegistration", server.baseUrl() + "/files/faq.html") }.commit()
        UMSDK.register("ann@example.com", "ann-secret")
        // A registration URL that answers with an HTML page gives reason 2.
        assertEquals(2, awaitBroadcast().getIntExtra("EXTRA_REGISTRATION_FAILURE_REASON", -1))
        // the server's own failure (500) counts as a network error, as no server does
        PassiveSettings.editor.apply { set("urlRegistration", server.baseUrl() + "/v1/registration") }.commit()
        File(data, "panelists.json").writeText("not json")
        UMSDK.register("ann@example.com", "ann-secret")
        assertEquals(1, awaitBroadcast().getIntExtra("EXTRA_REGISTRATION_FAILURE_REASON", -1))
        // An unreachable server also gives reason 1.
        server.stop()
        UMSDK.register("ann@example.com", "ann-secret")
        assertEquals(1, awaitBroadcast().getIntExtra("EXTRA_REGISTRATION_FAILURE_REASON", -1))
    }

    /**
     * Answers 1 from every method returning int, and null from all others.
     */
    private fun hostNotificationProvider(): UMNotificationProviderEx {
        return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(UMNotificationProviderEx::class.java)) { _, method, _ ->
            if (method.returnType == Int::class.javaPrimitiveType) 1 else null
        } as UMNotificationProviderEx
    }

    @Test
    fun aNewSettingsRevisionIsStoredAndAChangedTermsDocumentIsAcceptedAgain() {
        SDKCore.notificationProviderEx = hostNotificationProvider()
        UMSDK.register("ann@example.com", "ann-secret")
        awaitBroadcast()
        SDKFacade.recordLegalsAccepted(PassiveSettings.getString("termsUrl"), PassiveSettings.getString("privacyPolicyUrl"))
        assertTrue(UMSDK.areTermsAgreed())
        assertFalse(SDKFacade.legalsNeedAccepting())

        val settings = File(data, "settings.json")
        // Literal replacements: if the fixture lacks these exact texts, nothing changes and the
        // checks below fail.
        settings.writeText(settings.readText().replace("\"revision\": 7", "\"revision\": 8")
                .replace("terms.html?revision_type=major", "terms-v4.html?revision_type=major"))
        // The document states version 4 in its trailing comment; downloadedTermsVersion must read
        // "4" after the fetch.
        File(data, "terms-v4.html").writeText("<html><body>New terms</body></html><!-- {\"documentVersion\": 4} -->")
        assertTrue(MonitorManager.fetchSettings())
        assertEquals(8, PassiveSettings.getInteger("revision"))
        assertEquals("4", LegalDocumentSettings.getString("downloadedTermsVersion"))
        // A new terms version withdraws the earlier agreement.
        assertFalse(UMSDK.areTermsAgreed())
        assertTrue(SDKFacade.legalsNeedAccepting())
    }

    @Test
    fun appStringsComeFromTheSettingsUrlInThePickedLanguageAndStayWhenADownloadFails() {
        Locale.setDefault(Locale.UK)
        UMSDK.register("ann@example.com", "ann-secret")
        awaitBroadcast()
        assertEquals("Monitoring is running", AppStringsManager.getString("app_status_running"))
        SDKFacade.setUserSelectedLanguage("de", null)
        assertEquals("Die Messung läuft", AppStringsManager.getString("app_status_running"))
        // With the override cleared, later reads use the default UK locale again.
        AppStringsManager.clearLanguageOverride()

        // The server is stopped first, but baseUrl() still gives its old address, so the download
        // fails and the stored strings stay.
        server.stop()
        PassiveSettings.editor.apply { set("appStringsUrl", server.baseUrl() + "/files/strings-v2.json") }.commit()
        assertFalse(AppStringsManager.updateStrings())
        assertEquals("Monitoring is running", AppStringsManager.getString("app_status_running"))
    }

    @Test
    fun serverDiagnosticsReportWhichServerPartsAnswer() {
        UMSDK.register("ann@example.com", "ann-secret")
        awaitBroadcast()
        SDKFacade.runServerDiagnosticTests()
        val up = awaitBroadcast().getStringExtra("EXTRA_SERVER_DIAGNOSTIC_TESTS_RESULT_CODE")!!
        server.stop()
        SDKFacade.runServerDiagnosticTests()
        val down = awaitBroadcast()
        assertFalse(down.getBooleanExtra("EXTRA_SERVER_DIAGNOSTIC_TESTS_PASSED", true))
        val code = down.getStringExtra("EXTRA_SERVER_DIAGNOSTIC_TESTS_RESULT_CODE")!!
        // <client><network><registration and settings URLs>-<documents>: the server's URLs answered before, not after
        val urls = Regex("^L\\d(\\d)-(\\d+)$")
        assertEquals("0", urls.find(up)!!.groupValues[1])
        assertEquals("3", urls.find(code)!!.groupValues[1])
        // The mask is 1+2+4+8+16+256+2048 = 2335: all these bits must be set, and any others are
        // ignored.
        assertEquals(1 or 2 or 4 or 8 or 16 or 256 or 2048, urls.find(code)!!.groupValues[2].toInt() and (1 or 2 or 4 or 8 or 16 or 256 or 2048))
    }
}
