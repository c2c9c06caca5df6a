package com.quavatix.accountmeter.sdk

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.quavatix.accountmeter.sdk.external.AccountMeterFacade
import com.quavatix.accountmeter.sdk.external.AccountMeterListener
import com.quavatix.accountmeter.sdk.external.AccountMeterSetupActivity
import com.quavatix.accountmeter.sdk.external.ProfileData
import com.quavatix.accountmeter.sdk.external.ConnectionStatus
import com.quavatix.accountmeter.sdk.internal.data.SyncActivityResult
import com.quavatix.accountmeter.sdk.internal.data.SyncTrigger
import com.quavatix.accountmeter.sdk.internal.init.ContextProvider
import com.quavatix.accountmeter.sdk.internal.network.ApiStatus
import com.quavatix.accountmeter.sdk.internal.network.HttpResponse
import com.quavatix.accountmeter.sdk.internal.network.MapResponse
import com.quavatix.accountmeter.sdk.internal.network.PostRequest
import com.quavatix.accountmeter.sdk.internal.network.RegistrationResponse
import com.quavatix.accountmeter.sdk.internal.network.TimeSyncRequest
import com.quavatix.accountmeter.sdk.internal.network.TimeSyncResponse
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.ServiceProcessor
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.WebViewBridge
import com.quavatix.accountmeter.sdk.internal.settings.AccountMeterSettings
import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import java.nio.file.Files
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountMeterJobsTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val statusChanges = ArrayList<ConnectionStatus>()

    /**
     * Polls for up to 10 s, idling the main looper each round so work posted to the main thread
     * runs. The condition is checked once more at the end, so the test fails if it is still false
     * after the deadline.
     */
    private fun awaitTrue(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /** The report saves and flushes that the facade starts from the main thread run on threads of their own: a test lets them end. */
    private fun awaitNewThreadsEnded(running: Set<Thread>) =
        awaitTrue { (Thread.getAllStackTraces().keys - running).none { it.name.startsWith("Thread-") } }

    /** The start's own work on the database (the manifest's rows made, the services it lacks removed) has ended. */
    private fun awaitStartWork() {
        // The start makes the manifest's rows asynchronously. Their presence comes first, then
        // every child job of the application scope running at that moment is joined, for at most
        // 10 s.
        awaitTrue { runBlocking { database.getServiceDao().getServiceById("netflix") } != null }
        // The !! needs the application scope to carry a Job. Children started after this line are
        // not waited for.
        runBlocking { kotlinx.coroutines.withTimeoutOrNull(10000) { AccountMeterState.applicationScope.coroutineContext[kotlinx.coroutines.Job]!!.children.forEach { it.join() } } }
    }

    @Before
    fun startSdk() {
        // The content provider runs first, as it would at app start, so the SDK has its context
        // before startSdk.
        Robolectric.setupContentProvider(ContextProvider::class.java)
        // The stored manifest is written before the start, so the start makes exactly one service
        // row, with version "1.2" and a 60-minute interval.
        app.getDir("rushsdk_serviceProcessors", Context.MODE_PRIVATE).resolve("manifest").writeText(
            """{"processors": [{"service_id": "netflix", "display_name": "Netflix", "display_index": 1,
               "sync_interval_mins": 60, "processor_file_url": "netflix.js", "color": "#E50914", "version": "1.2"}]}""")
        // Both database singletons are cleared so the start opens the database anew rather than
        // reusing one from an earlier test.
        AccountMeterState.database = null
        com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase.instance = null
        // the settings objects outlive a test: each test starts from a fresh install, terms not yet agreed
        listOf(AccountMeterSettings, com.quavatix.accountmeter.sdk.internal.settings.InternalSettings,
            com.quavatix.accountmeter.sdk.internal.settings.DiagnosticSettings).forEach { it.resetAll() }
        // Every status change is recorded. JUnit makes a new test instance per method, so the list
        // starts empty in each test.
        AccountMeterFacade.startSdk(object : AccountMeterListener() {
            override fun onServiceStatusChanged(context: Context, serviceId: String, serviceStatus: ConnectionStatus) {
                statusChanges.add(serviceStatus)
            }
        })
    }

    /**
     * Throws if the start has not yet set the database.
     */
    private val database get() = AccountMeterState.database!!

    /** The host's part: WorkManager is set up once, as the app's start-up provider would. */
    private fun initWorkManager() {
        // WorkManager throws IllegalStateException when it is already initialised in this process.
        // That case is ignored, so any number of tests can call this.
        try {
            androidx.work.WorkManager.initialize(app, androidx.work.Configuration.Builder().build())
        } catch (alreadyInitialised: IllegalStateException) {
        }
    }

    @Test
    fun startingOpensTheDatabaseAndMakesARowForEachServiceOfTheManifest() {
        awaitTrue { runBlocking { database.getServiceDao().getServiceById("netflix") } != null }
        assertEquals(ConnectionStatus.NOT_CONNECTED, runBlocking { database.getServiceDao().getServiceById("netflix") }!!.status)
        val display = AccountMeterFacade.getServiceDisplayData("netflix")
        assertEquals("Netflix", display.displayName)
        assertEquals("#E50914", display.color)
    }

    @Test
    fun theBridgeStoresTokensAndViewingActivityOnceAndAnOfflineSyncIsRecorded() {
        awaitTrue { runBlocking { database.getServiceDao().getServiceById("netflix") } != null }
        // The processor and bridge share the test's database, so what the bridge stores can be
        // read straight back through the DAOs.
        val processor = ServiceProcessor("netflix", AccountMeterState.applicationScope, database)
        val bridge = WebViewBridge(processor, WebView(app))
        bridge.setToken("session", "first")
        // A second value for the same key replaces the first. An unknown key gives null.
        bridge.setToken("session", "second")
        assertEquals("second", bridge.getToken("session"))
        assertNull(bridge.getToken("other"))

        val watched = """{"title": "Episode 1", "mediaId": "m1", "dateWatchedMillisecondsSinceEpoch": 1700000000000, "watchTimeSecs": 1200}"""
        bridge.addViewingActivity(watched, "profile-a")
        // The same activity added twice is stored once.
        bridge.addViewingActivity(watched, "profile-a")
        val unsent = runBlocking { database.getViewingActivityDao().getUnsentViewingActivity() }
        assertEquals(listOf("Episode 1"), unsent.map { it.title })
        // The stored version is the manifest's "1.2".
        assertEquals("1.2", unsent[0].serviceVersion)

        // Robolectric has no network: the sync ends at once with a connectivity issue, recorded with the service's status
        processor.startSync(SyncTrigger.Manual, false, false)
        awaitTrue { runBlocking { database.getSyncActivityDao().getUnsentSyncActivity() }.isNotEmpty() }
        val sync = runBlocking { database.getSyncActivityDao().getUnsentSyncActivity() }.single()
        assertEquals(SyncActivityResult.ConnectivityIssue, sync.result)
        awaitTrue { runBlocking { database.getServiceDao().getServiceById("netflix") }!!.status == ConnectionStatus.CONNECTIVITY_ISSUE }
        // Exactly one change is seen, so the failed sync is the only thing that moved the status.
        assertEquals(listOf(ConnectionStatus.CONNECTIVITY_ISSUE), statusChanges)
    }

    /** The stand-in server, with the account meter's server URLs pointed at it (the host's part). */
    private fun startServer(uploads: java.nio.file.Path, data: java.nio.file.Path = Paths.get("stubs/panel-server/data")): PanelServer {
        // Port 0 lets the server pick a free port. baseUrl() gives the address actually bound.
        val server = PanelServer.start(0, data.toAbsolutePath(), uploads)
        AccountMeterSettings.edit().also {
            it.putString("urlRegistration", server.baseUrl() + "/v1/registration")
            it.putString("urlGetSettings", server.baseUrl() + "/v1/settings")
        }.apply()
        return server
    }

    @Test
    fun signingInRegistersWithTheServerAndStoresTheClient() {
        val uploads = Files.createTempDirectory("uploads")
        val server = startServer(uploads)
        try {
            var failure: String? = null
            var succeeded = false
            AccountMeterFacade.signInWithUsername("ann@example.com", { succeeded = true }, { failure = it })
            awaitTrue { succeeded || failure != null }
            assertNull(failure)
            assertTrue(AccountMeterFacade.hasClientId())
            assertEquals("P-1001", AccountMeterSettings.getString("panelistId"))

            // failure is still null here, having been asserted above, so the wait below ends only
            // on this second sign-in's error.
            AccountMeterFacade.signInWithUsername("nobody@example.com", { }, { failure = it })
            awaitTrue { failure != null }
            assertEquals("Invalid credentials", failure)
        } finally {
            server.stop()
        }
    }

    @Test
    fun aNewManifestIsStoredOnlyOnceAllItsFilesHaveDownloaded() {
        val data = Files.createTempDirectory("panel-data")
        // The shared data is copied so the manifest edit below touches only this test's copy.
        java.io.File("stubs/panel-server/data").copyRecursively(data.toFile(), true)
        // The manifest now names an image the server cannot serve, so one of its files always
        // fails to download.
        data.resolve("manifest.json").toFile().apply { writeText(readText().replace("netflix.png", "missing.png")) }
        val stored = app.getDir("rushsdk_serviceProcessors", Context.MODE_PRIVATE).resolve("manifest")
        val before = stored.readText()
        val server = startServer(Files.createTempDirectory("uploads"), data)
        try {
            var succeeded = false
            AccountMeterFacade.signInWithUsername("ann@example.com", { succeeded = true }, { })
            awaitTrue { succeeded }
            // Sign-in still succeeds, but the stored manifest keeps exactly its earlier text.
            assertEquals(before, stored.readText())
        } finally {
            server.stop()
        }
    }

    @Test
    fun theServersAnswersAreReadWhole() {
        val server = startServer(Files.createTempDirectory("uploads"))
        try {
            // an ambiguous panelist's identifiers and their screen's title, for the panelist to pick one
            val url = server.baseUrl() + "/v1/registration"
            val ambiguous = RegistrationResponse(PostRequest(url, null, "family@example.com", ByteArray(16)).post(url))
            assertEquals(ApiStatus.AMBIGUOUS_CLIENT, ambiguous.status)
            assertEquals(listOf("07700 900001", "Kitchen tablet"), ambiguous.clientIdentifierValues)
            assertEquals("Which phone is this?", ambiguous.clientIdentifierTitle)
            // the server's time
            val time = TimeSyncRequest(server.baseUrl() + "/time").execute() as TimeSyncResponse
            // The server's time must lie within one minute of the local clock.
            assertTrue(Math.abs(time.serverTimeMillis - System.currentTimeMillis()) < 60000)
        } finally {
            server.stop()
        }
        // a setting beyond 32 bits, such as a time in milliseconds
        assertEquals("1700000000000", MapResponse(HttpResponse("""{"since": 1700000000000}""".toByteArray(), 200)).data!!["since"])
    }

    /** The app's connect screen as the SDK drives it, with its hooks doing nothing. */
    class ConnectScreen : AccountMeterSetupActivity() {
        override fun setWebPortalStatusText(message: String) {}
        override fun showTopError(message: String) {}
        override fun hideTopError() {}
        override fun startProgressBar() {}
        override fun stopProgressBar() {}
        override fun selectProfile(profileName: String) {}
        override fun showProfileSelection(profiles: ArrayList<ProfileData>) {}
        override fun resetProfileSelection() {}

        fun open(serviceId: String, mode: ProcessorMode) = setupWebView(WebView(this), serviceId, mode)
    }

    @Test
    fun connectingStoresTheChosenProfilesAndDisconnectingRemovesThemAndExpiresTokens() {
        awaitTrue { runBlocking { database.getServiceDao().getServiceById("netflix") } != null }
        val connect = Robolectric.buildActivity(ConnectScreen::class.java).create().get()
        connect.open("netflix", AccountMeterSetupActivity.ProcessorMode.CONNECT)
        // The screen's processor and web view are read by reflection, so renaming those private
        // fields breaks this test.
        val processor = javaClass.classLoader.let {
            AccountMeterSetupActivity::class.java.getDeclaredField("processor").apply { isAccessible = true }.get(connect) as ServiceProcessor
        }
        // This bridge is built on the connect screen's processor, so the profiles and token it
        // sends belong to that connection.
        val bridge = WebViewBridge(processor, WebView(app))
        bridge.sendProfileList("""[{"profileName": "Ann", "profileId": "a1"}, {"profileName": "Kids", "profileId": "k2"}]""")
        bridge.setToken("session", "abc")
        // a sign-in page's redirect is loaded by the screen alone, not continued by the web view as well
        val webView = AccountMeterSetupActivity::class.java.getDeclaredField("webView").apply { isAccessible = true }.get(connect) as WebView
        val redirect = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://service.example/signed-in")
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true means the screen handles the redirect itself. The shadow's last loaded URL shows
        // the screen loaded the page.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, redirect))
        assertEquals("https://service.example/signed-in", shadowOf(webView).lastLoadedUrl)
        connect.completeConnection()
        // The connect screen finishes with result code 1, and the disconnect screen below with 2.
        awaitTrue { shadowOf(connect).resultCode == 1 }
        assertEquals(listOf("Ann", "Kids"), runBlocking { database.getProfileDao().getByServiceId("netflix") }.map { it.profileName })
        assertEquals(ConnectionStatus.CONNECTED, runBlocking { database.getServiceDao().getServiceById("netflix") }!!.status)

        val disconnect = Robolectric.buildActivity(ConnectScreen::class.java).create().get()
        disconnect.open("netflix", AccountMeterSetupActivity.ProcessorMode.DISCONNECT)
        bridge.setState("DONE_DISCONNECTING")
        // The bridge still points at the connect screen's processor, so the disconnect screen's
        // own processor is set to the done state directly.
        val disconnecting = AccountMeterSetupActivity::class.java.getDeclaredField("processor").apply { isAccessible = true }.get(disconnect) as ServiceProcessor
        disconnecting.connectionState = "DONE_DISCONNECTING"
        awaitTrue { shadowOf(disconnect).resultCode == 2 }
        assertTrue(runBlocking { database.getProfileDao().getByServiceId("netflix") }.isEmpty())
        // Disconnecting expires the stored token, so it no longer reads back.
        assertNull(bridge.getToken("session"))
        assertEquals(ConnectionStatus.NOT_CONNECTED, runBlocking { database.getServiceDao().getServiceById("netflix") }!!.status)
    }

    @Test
    fun agreeingToTheTermsAndForcingASyncUploadTheReportToTheServer() {
        val uploads = Files.createTempDirectory("uploads")
        val server = startServer(uploads)
        try {
            var succeeded = false
            AccountMeterFacade.signInWithUsername("ann@example.com", { succeeded = true }, { })
            awaitTrue { succeeded }
            awaitTrue { runBlocking { database.getServiceDao().getServiceById("netflix") } != null }
            // Uploads are the files the server saved whose names start with "dgp-upload".
            fun reports() = uploads.toFile().listFiles()!!.filter { it.name.startsWith("dgp-upload") }

            // the reports of an upload, one file part each, decoded, then the form's other fields
            fun report(upload: java.io.File): String {
                // ISO-8859-1 maps each byte to one char and back, so binary file parts survive the
                // string split and return as the same bytes.
                val body = upload.readBytes().toString(Charsets.ISO_8859_1)
                // The text before the first "filename=" is no file part and is dropped. Each
                // part's bytes run from its header's blank line to the next boundary.
                return body.split("filename=").drop(1).joinToString("\n") { part ->
                    val bytes = part.substringAfter("\r\n\r\n").substringBefore("\r\n--").toByteArray(Charsets.ISO_8859_1)
                    String(com.quavatix.accountmeter.sdk.internal.dgp.TotpCodec.encode(bytes))
                } + body
            }

            // agreeing saves the registration report
            val starting = Thread.getAllStackTraces().keys
            AccountMeterFacade.initialiseSettings()
            assertTrue(AccountMeterFacade.isTermsAgreed())
            awaitNewThreadsEnded(starting)
            // The registration report may be uploaded already or still held in the store.
            assertTrue(reports().isNotEmpty() || com.quavatix.accountmeter.sdk.internal.core.DeviceInfo.dgpStore.files.isNotEmpty())

            val bridge = WebViewBridge(ServiceProcessor("netflix", AccountMeterState.applicationScope, database), WebView(app))
            bridge.addViewingActivity("""{"title": "Film", "dateWatchedMillisecondsSinceEpoch": ${System.currentTimeMillis()}}""", "a1")
            // the customer's public key from the settings wraps the report's own key
            val customerKeys = java.security.KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
            AccountMeterSettings.edit().also {
                it.putString("customerPublicKey", android.util.Base64.encodeToString(customerKeys.public.encoded, android.util.Base64.NO_WRAP))
            }.apply()
            // a diagnostic log event goes into a report, its e-mail masked whatever its case
            com.quavatix.accountmeter.sdk.internal.utils.AccountLogger.logWarning("netflix", "Signed in as {1}", "Ann.Smith@Example.COM")
            // The log event is written asynchronously. A report is forced only once the event is
            // in the database.
            awaitTrue { runBlocking { database.getDiagnosticLogDao().getUnsent() }.isNotEmpty() }
            val running = Thread.getAllStackTraces().keys
            AccountMeterFacade.forceSync()
            awaitTrue { reports().any { report(it).contains("\"forced\"") } }
            awaitNewThreadsEnded(running)
            // The wrapped key is taken from the first forced report.
            val wrappedKey = Regex("\"symmetricKey\": \"([^\"]+)\"").find(report(reports().first { report(it).contains("\"forced\"") }))!!.groupValues[1]
            val cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1PADDING").apply { init(javax.crypto.Cipher.DECRYPT_MODE, customerKeys.private) }
            // The key decrypts with the matching private key under PKCS#1 v1.5 padding, so it was
            // wrapped with this public key.
            assertTrue(cipher.doFinal(android.util.Base64.decode(wrappedKey, android.util.Base64.DEFAULT)).isNotEmpty())

            // the heartbeat ends the report once its interval has passed and uploads it
            com.quavatix.accountmeter.sdk.internal.settings.InternalSettings.edit().also { it.putLong("lastDgpUploadVirtualTime", 1L) }.apply()
            // The last report time in memory is set back as well, alongside the stored setting.
            com.quavatix.accountmeter.sdk.internal.core.MonitorManager.lastDgpTime = com.quavatix.accountmeter.sdk.internal.utils.VirtualTime(java.util.Date(1L))
            // The heartbeat runs on this thread, so its upload is done when the call returns.
            runBlocking { com.quavatix.accountmeter.sdk.internal.background.heartbeatTimerTask(database) }
            assertTrue(reports().any { report(it).contains("\"dgpTimer\"") })
            val forced = report(reports().first { report(it).contains("\"forced\"") })
            assertTrue(forced.contains("\"viewingActivity\""))
            // whichever report was saved next holds the event
            val received = reports().joinToString("\n") { report(it) }
            assertTrue(received.contains("Signed in as") && !received.contains("Example.COM"))
            // Once saved into a report, the event is no longer among the unsent rows.
            assertTrue(runBlocking { database.getDiagnosticLogDao().getUnsent() }.none { it.message == "Signed in as {1}" })
            assertTrue(forced.contains(AccountMeterSettings.getString("clientId")!!))
            // Viewing activity is marked sent only after its upload, so this may need a wait.
            awaitTrue { runBlocking { database.getViewingActivityDao().getUnsentViewingActivity() }.isEmpty() }
        } finally {
            server.stop()
        }
    }

    @Test
    fun aPeriodicRunSyncsConnectedServicesAndRecordsThoseThatNeedReconnection() {
        // a service outside the manifest is added once the start has removed those it lacks
        awaitStartWork()
        runBlocking {
            // The extra service needs reconnection. The manifest's service is marked connected so
            // the run tries to sync it.
            database.getServiceDao().insert(com.quavatix.accountmeter.sdk.internal.data.Service("disney", ConnectionStatus.REQUIRES_RECONNECTION))
            database.getServiceDao().updateService(database.getServiceDao().getServiceById("netflix")!!.apply { status = ConnectionStatus.CONNECTED })
        }
        // a report was just ended and the settings just fetched, so the heartbeat that follows the run neither saves these
        // rows into a new report yet nor updates the manifest (none is given here: that would remove the services, their rows with them)
        val now = com.quavatix.accountmeter.sdk.internal.utils.ClockSync.currentVirtualMillis()
        com.quavatix.accountmeter.sdk.internal.core.MonitorManager.lastDgpTime = com.quavatix.accountmeter.sdk.internal.utils.VirtualTime(java.util.Date(now))
        com.quavatix.accountmeter.sdk.internal.settings.InternalSettings.edit().also { it.putLong("lastSettingsDownloadVirtualTime", now) }.apply()
        // The run itself succeeds even though no service synced. Each service's outcome is in its
        // sync record.
        val result = com.quavatix.accountmeter.sdk.internal.background.PeriodicSyncWorker.runner.runSync(app, SyncTrigger.Periodic)
        assertEquals(androidx.work.ListenableWorker.Result.success(), result)
        val records = runBlocking { database.getSyncActivityDao().getUnsentSyncActivity() }.associateBy { it.serviceId }
        assertEquals(SyncActivityResult.NeedsReconnection, records["disney"]!!.result)
        // With no network the connected service's sync ends in a connectivity issue.
        assertEquals(SyncActivityResult.ConnectivityIssue, records["netflix"]!!.result)
    }

    @Test
    fun syncsRunWhenTheirIntervalHasPassedAndDeeplyOnceADay() {
        awaitTrue { runBlocking { database.getServiceDao().getServiceById("netflix") } != null }
        val processor = ServiceProcessor("netflix", AccountMeterState.applicationScope, database)
        // A service never synced is due for a periodic sync.
        assertTrue(processor.shouldSync(SyncTrigger.Periodic))
        val now = com.quavatix.accountmeter.sdk.internal.utils.ClockSync.currentVirtualMillis()
        val service = runBlocking { database.getServiceDao().getServiceById("netflix") }!!
        // 10 minutes ago (600 000 ms) is within the manifest's 60-minute interval, so a periodic
        // sync is not due. A manual one ignores the interval.
        service.virtualTimeOfLastSuccessfulSync = now - 10 * 60000L
        service.virtualTimeOfLastSuccessfulDeepSync = now - 10 * 60000L
        runBlocking { database.getServiceDao().updateService(service) }
        assertTrue(!processor.shouldSync(SyncTrigger.Periodic))
        assertTrue(processor.shouldSync(SyncTrigger.Manual))
        assertEquals(com.quavatix.accountmeter.sdk.internal.data.SyncMode.Normal, ServiceProcessor.determineSyncMode(processor, service))
        // 25 hours (90 000 000 ms) is over a day, so the next sync is deep.
        service.virtualTimeOfLastSuccessfulDeepSync = now - 25 * 3600000L
        assertEquals(com.quavatix.accountmeter.sdk.internal.data.SyncMode.Deep, ServiceProcessor.determineSyncMode(processor, service))
    }

    @Test
    fun aVersion30DatabaseIsMigratedWhenOpened() {
        // the start's own work on the database ends first, so that none of it reopens the file being replaced
        awaitStartWork()
        // The database is closed and its singleton cleared so the provider below opens the
        // replaced file.
        AccountMeterState.database?.close()
        com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase.instance = null
        app.deleteDatabase("accountmeter")
        // The tables are built by hand at version 30, exactly as the migrations expect to find
        // them. One connected service row sits in them.
        android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("accountmeter"), null).use { db ->
            db.execSQL("CREATE TABLE `service` (`id` TEXT NOT NULL, `status` TEXT NOT NULL, `performed_first_sync` INTEGER NOT NULL, `virtual_time_of_last_sync_attempt` INTEGER NOT NULL, `virtual_time_of_last_successful_sync` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE `viewing_activity` (`service_id` TEXT NOT NULL, `service_version` TEXT, `profile` TEXT, `date_created` INTEGER NOT NULL, `title` TEXT NOT NULL, `date_watched` INTEGER, `media_id` TEXT, `watch_time_secs` INTEGER, `run_time_secs` INTEGER, `episode_title` TEXT, `episode_number` TEXT, `series` TEXT, `device` TEXT, `saved_to_dgp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`service_id`) REFERENCES `service`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            db.execSQL("CREATE INDEX `index_viewing_activity_service_id` ON `viewing_activity` (`service_id`)")
            db.execSQL("CREATE INDEX `index_viewing_activity_date_created` ON `viewing_activity` (`date_created`)")
            db.execSQL("CREATE TABLE `token` (`service_id` TEXT NOT NULL, `key_name` TEXT NOT NULL, `value` TEXT NOT NULL, `date_created` INTEGER NOT NULL, `date_expired` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`service_id`) REFERENCES `service`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            db.execSQL("CREATE INDEX `index_token_service_id` ON `token` (`service_id`)")
            db.execSQL("CREATE TABLE `sync_activity` (`service_id` TEXT NOT NULL, `service_version` TEXT, `start_date` INTEGER NOT NULL, `end_date` INTEGER NOT NULL, `trigger` TEXT NOT NULL, `result` TEXT NOT NULL, `message` TEXT, `saved_to_dgp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`service_id`) REFERENCES `service`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            db.execSQL("CREATE INDEX `index_sync_activity_service_id_end_date` ON `sync_activity` (`service_id`, `end_date`)")
            db.execSQL("CREATE INDEX `index_sync_activity_service_id` ON `sync_activity` (`service_id`)")
            db.execSQL("CREATE TABLE `diagnostic_log` (`date_created` INTEGER NOT NULL, `level` TEXT NOT NULL, `component` TEXT, `message` TEXT, `value1` TEXT, `value2` TEXT, `value3` TEXT, `value4` TEXT, `saved_to_dgp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            db.execSQL("CREATE INDEX `index_diagnostic_log_date_created` ON `diagnostic_log` (`date_created`)")
            db.execSQL("CREATE INDEX `index_diagnostic_log_component` ON `diagnostic_log` (`component`)")
            db.execSQL("CREATE TABLE `profile` (`service_id` TEXT NOT NULL, `date_created` INTEGER NOT NULL, `profile_name` TEXT NOT NULL, `profile_id` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`service_id`) REFERENCES `service`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            db.execSQL("CREATE INDEX `index_profile_service_id` ON `profile` (`service_id`)")
            db.execSQL("CREATE INDEX `index_profile_date_created` ON `profile` (`date_created`)")
            db.execSQL("INSERT INTO service VALUES ('netflix', 'CONNECTED', 1, 5, 5)")
            db.version = 30
        }
        val migrated = com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase.provider.getDatabase(app, AccountMeterState.applicationScope)
        val service = runBlocking { migrated.getServiceDao().getServiceById("netflix") }!!
        assertEquals(ConnectionStatus.CONNECTED, service.status)
        // The deep sync time is absent at version 30. After migration it reads 0 for existing
        // rows.
        assertEquals(0L, service.virtualTimeOfLastSuccessfulDeepSync)
        // One open runs every migration from 30 up to 34.
        assertEquals(34, migrated.openHelper.readableDatabase.version)
    }

    @Test
    fun thePeriodicSyncIsScheduledOnceAndCanBeCancelled() {
        initWorkManager()
        // WorkManager outlives a test: none of an earlier test's work is left
        AccountMeterFacade.cancelPeriodicSync()
        awaitTrue { !AccountMeterFacade.isPeriodicSyncScheduled() }
        AccountMeterFacade.schedulePeriodicSync()
        awaitTrue { AccountMeterFacade.isPeriodicSyncScheduled() }
        AccountMeterFacade.cancelPeriodicSync()
        awaitTrue { !AccountMeterFacade.isPeriodicSyncScheduled() }
    }

    @Test
    fun shuttingDownCancelsThePeriodicSyncAndClearsTheStores() {
        val server = startServer(Files.createTempDirectory("uploads"))
        try {
            var succeeded = false
            AccountMeterFacade.signInWithUsername("ann@example.com", { succeeded = true }, { })
            awaitTrue { succeeded }
            initWorkManager()
            AccountMeterFacade.schedulePeriodicSync()
            awaitTrue { AccountMeterFacade.isPeriodicSyncScheduled() }
            awaitTrue { runBlocking { database.getServiceDao().getServiceById("netflix") } != null }
            WebViewBridge(ServiceProcessor("netflix", AccountMeterState.applicationScope, database), WebView(app)).setToken("session", "abc")

            val running = Thread.getAllStackTraces().keys
            // Threads noted before shutdown let the test wait for the clean-up that shutdown
            // starts.
            AccountMeterFacade.shutdown()
            awaitTrue { !AccountMeterFacade.isPeriodicSyncScheduled() }
            // Shutdown clears the client id, cancels the periodic sync and deletes the service
            // rows.
            assertTrue(!AccountMeterFacade.hasClientId())
            awaitTrue { runBlocking { database.getServiceDao().getServiceById("netflix") } == null }
            awaitNewThreadsEnded(running)
        } finally {
            server.stop()
        }
    }

    @Test
    fun theWatchdogEndsASyncThatNeverReports() {
        // A 1-second maximum sync time lets the watchdog fire quickly. The manifest is reloaded
        // because the start already read the earlier file.
        app.getDir("rushsdk_serviceProcessors", Context.MODE_PRIVATE).resolve("manifest").writeText(
            """{"processors": [{"service_id": "netflix", "display_name": "Netflix", "display_index": 1, "max_sync_time_secs": 1,
               "sync_interval_mins": 60, "processor_file_url": "netflix.js", "color": "#E50914", "version": "1.2"}]}""")
        com.quavatix.accountmeter.sdk.internal.serviceprocessors.ServiceProcessorManifest.loadStoredManifest()
        awaitTrue { runBlocking { database.getServiceDao().getServiceById("netflix") } != null }
        // online, so the sync opens its page and waits for a script that never reports
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        // The active network is given internet capability, so the sync goes past the connectivity
        // check that ends the other tests' syncs.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        val running = Thread.getAllStackTraces().keys
        // Only live threads named "Sync Watchdog" started during this test are counted.
        fun watchdogs() = (Thread.getAllStackTraces().keys - running).filter { it.name == "Sync Watchdog" && it.isAlive }
        val processor = ServiceProcessor("netflix", AccountMeterState.applicationScope, database)
        processor.startSync(SyncTrigger.Manual, false, false)
        awaitTrue { watchdogs().size == 1 }
        // a manual sync started meanwhile: its watchdog takes the place of the first one's
        processor.startSync(SyncTrigger.Manual, false, false)
        awaitTrue { runBlocking { database.getSyncActivityDao().getUnsentSyncActivity() }.any { it.message == "Timeout" } }
        // Only one sync record is written, the timed-out one, as an internal error.
        assertEquals(SyncActivityResult.InternalError, runBlocking { database.getSyncActivityDao().getUnsentSyncActivity() }.single().result)
        // No watchdog thread is left alive once the sync ends.
        awaitTrue { watchdogs().isEmpty() }

    }
}
