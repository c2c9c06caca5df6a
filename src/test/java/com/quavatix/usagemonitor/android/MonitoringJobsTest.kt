package com.quavatix.usagemonitor.android

import android.app.Application
import android.app.Notification
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import com.quavatix.usagemonitor.android.core.MonitorManager
import com.quavatix.usagemonitor.android.core.SDKCore
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.settings.LegalDocumentSettings
import com.quavatix.usagemonitor.android.files.FileManager
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.localservice.LocalService
import com.quavatix.usagemonitor.android.localservice.LocalServiceLauncher
import com.quavatix.usagemonitor.android.receivers.BrowserLauncher
import com.quavatix.usagemonitor.android.receivers.SharedModeController
import com.quavatix.usagemonitor.android.receivers.ShutdownReceiver
import com.quavatix.usagemonitor.android.scheduler.Task
import com.quavatix.usagemonitor.android.settings.DiagnosticSettings
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.DebugInterface
import com.quavatix.usagemonitor.android.utils.VirtualClock
import com.quavatix.usagemonitor.android.dgp.DgpPayloadEncoder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MonitoringJobsTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val shown = ArrayList<String>()

    @Before
    fun setUp() {
        // Robolectric does not create content providers on its own, so ContextProvider is set up
        // before any settings or SDK call below runs.
        Robolectric.setupContentProvider(ContextProvider::class.java)
        // the settings objects outlive a test: each test starts from a fresh install, where no earlier app's shared-mode controller listens
        listOf(PassiveSettings, InternalSettings, DiagnosticSettings, LegalDocumentSettings).forEach { it.resetToDefaults() }
        // The observer list is private to BaseSettings, so it is opened by reflection; removal
        // compares by identity, so only the SharedModeController object itself is dropped.
        val observers = com.quavatix.usagemonitor.android.settings.BaseSettings::class.java.getDeclaredField("observers").apply { isAccessible = true }
        listOf(PassiveSettings, InternalSettings).forEach { (observers.get(it) as MutableList<*>).removeAll { it === SharedModeController } }
        // the host app's notifications, as it hands them to the SDK
        SDKCore.notificationProviderEx = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(UMNotificationProviderEx::class.java)) { _, method, args ->
            shown.add(method.name)
            // Every call is recorded by method name in shown, which the tests check. Id 1 and a
            // notification with a small icon, which Android requires of a shown notification, let
            // the service go into the foreground; all other methods get null.
            when (method.name) {
                "getServiceRunningNotificationId" -> 1
                "getServiceRunningNotification" -> Notification.Builder(args[0] as Context, "service").setSmallIcon(android.R.drawable.ic_dialog_info).build()
                else -> null
            }
        } as UMNotificationProviderEx
        // Monitoring is allowed only with these: a non-empty clientId, a device that is not
        // deactivated, and the device and cpu monitors on.
        PassiveSettings.editor.apply {
            set("clientId", "client-1"); set("deactivateDevice", false); set("enableMonitor_device", true)
            set("enableMonitor_cpu", true); set("cpuPollInterval", 0)
        }.commit()
        // The SDK counts as activated and onboarded, with no privacy mode running (end time 0), so
        // none of these holds monitoring back.
        InternalSettings.editor.apply {
            set("sdkActivated", true); set("onboardingDoNotStartMonitoringYet", false); set("privacyModeEndTime", 0L)
            set("onboardingComplete", true)
        }.commit()
        VirtualClock.init()
        // Accepts whichever legal documents the fresh settings hold, so legal acceptance does not
        // block monitoring either.
        SDKFacade.recordLegalsAccepted(LegalDocumentSettings.getString("downloadedTermsUrl"), LegalDocumentSettings.getString("downloadedPrivacyPolicyUrl"))
        // Drains every service start queued by the steps above, so each test's first
        // startedService() is its own.
        while (startedService() != null) continue
    }

    @After
    fun tearDown() = MonitorManager.stopMonitoring("testEnded")

    /**
     * Each call takes the next queued start intent off the queue, or gives null when none is left.
     */
    private fun startedService(): Intent? = shadowOf(app).nextStartedService

    /**
     * Creates the service and delivers the intent once (flags 0, start id 1), returning the
     * running instance.
     */
    private fun runService(intent: Intent) = Robolectric.buildService(LocalService::class.java, intent).create().startCommand(0, 1).get()

    private fun newestDgp(): JSONObject {
        // File names sort by time, so the greatest name is the newest DGP. Throws when the folder
        // is missing or empty.
        val file = File(FileManager.getFolderPath(MonitorManager.DGP_FOLDER)).listFiles()!!.maxByOrNull { it.name }!!
        return JSONObject(String(DgpPayloadEncoder.encode(file.readBytes())))
    }

    @Test
    fun monitoringRunsInTheForegroundServiceOnlyWhenAllowed() {
        // An empty clientId alone keeps the launcher from starting the service.
        PassiveSettings.editor.apply { set("clientId", "") }.commit()
        LocalServiceLauncher.startMonitoringIfAllowed(app, "appStart")
        assertNull(startedService())

        PassiveSettings.editor.apply { set("clientId", "client-1") }.commit()
        LocalServiceLauncher.startMonitoringIfAllowed(app, "appStart")
        val service = runService(startedService()!!)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(MonitorManager.isMonitoring)
        // the scheduled task 1 puts the service back into the foreground
        service.stopForeground(android.app.Service.STOP_FOREGROUND_REMOVE)
        runJob(1)
        assertFalse(shadowOf(service).isForegroundStopped)
        // Destroying the service ends monitoring and saves a DGP whose endReason is
        // serviceDestroyed.
        service.onDestroy()
        assertFalse(MonitorManager.isMonitoring)
        val dgp = newestDgp()
        assertEquals("appStart", dgp.getString("startReason"))
        assertEquals("serviceDestroyed", dgp.getString("endReason"))
        assertTrue(dgp.getJSONObject("monitors").has("device"))
        assertTrue(dgp.getJSONObject("monitors").getJSONObject("cpu").has("cpuMetrics"))
    }

    @Test
    fun theDisplayMonitorRecordsTheBrightnessWhenItChanges() {
        PassiveSettings.editor.apply { set("enableMonitor_display", true); set("displayBrightnessPollInterval", 1) }.commit()
        android.provider.Settings.System.putInt(app.contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, 120)
        android.provider.Settings.System.putInt(app.contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
            android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
        LocalServiceLauncher.startMonitoringIfAllowed(app, "appStart")
        val service = runService(startedService()!!)
        // three polls of an automatic brightness that stays as it is
        Thread.sleep(2500)
        service.onDestroy()
        val samples = newestDgp().getJSONObject("monitors").getJSONObject("display").getJSONObject("screen").getJSONArray("brightness")
        // A brightness that does not change across polls gives one sample, not one per poll.
        assertEquals(1, samples.length())
        assertEquals("auto", samples.getJSONObject(0).getString("mode"))
    }

    @Test
    fun systemBroadcastsStartAndStopMonitoring() {
        // Both boot and package replacement must start LocalService; each pass takes its one start
        // off the queue.
        for (action in listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            app.sendBroadcast(Intent(action).setPackage(app.packageName))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(LocalService::class.java.name, startedService()!!.component!!.className)
        }
        // A locale change is handed to the host's provider as onLocaleChanged.
        app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("onLocaleChanged" in shown)

        // Registered at runtime, so ACTION_SHUTDOWN is heard only between register and unregister.
        ShutdownReceiver.register(app)
        MonitorManager.startMonitoring("test")
        app.sendBroadcast(Intent(Intent.ACTION_SHUTDOWN))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(MonitorManager.isMonitoring)
        assertEquals("deviceShutdown", newestDgp().getString("endReason"))
        ShutdownReceiver.unregister(app)
    }

    /**
     * JobParameters has no public constructor, so the one with most parameters is called by
     * reflection. The first int gets the job id, later ints 0, booleans false, all else null. This
     * relies on the job id being the first int parameter.
     */
    private fun runJob(jobId: Int) {
        val constructor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!.apply { isAccessible = true }
        var idGiven = false
        val args = constructor.parameterTypes.map {
            when (it) {
                Int::class.javaPrimitiveType -> if (idGiven) 0 else { idGiven = true; jobId }
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
        // A fresh Task handles the job directly, without the JobScheduler.
        Robolectric.buildService(Task::class.java).create().get().onStartJob(constructor.newInstance(*args.toTypedArray()) as JobParameters)
    }

    @Test
    fun privacyModePausesMonitoringUntilItsScheduledTaskEndsIt() {
        MonitorManager.startMonitoring("test")
        UMSDK.startPrivacyMode(15 * 60 * 1000L)
        assertFalse(MonitorManager.isMonitoring)
        val jobs = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
        // Starting privacy mode schedules job 2, which is meant to end it.
        assertTrue(jobs.any { it.id == 2 })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        // 15 minutes is 900000 ms; after 300000 ms of simulated time, 600000 remain, within 2 s.
        assertEquals((10 * 60 * 1000L).toDouble(), UMSDK.getRemainingDurationInPrivacyMode().toDouble(), 2000.0)
        LocalServiceLauncher.startMonitoringIfAllowed(app, "test")
        // While privacy mode runs, the launcher starts nothing.
        assertNull(startedService())

        runJob(2)
        assertEquals(0L, UMSDK.getRemainingDurationInPrivacyMode())
        assertNotNull(startedService())

        UMSDK.startPrivacyMode(30 * 60 * 1000L)
        // The alarm path with TASK_ID 2 ends privacy mode just as the job does.
        app.sendBroadcast(Intent(app, com.quavatix.usagemonitor.android.scheduler.AlarmReceiver::class.java).putExtra("TASK_ID", 2))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0L, UMSDK.getRemainingDurationInPrivacyMode())

        UMSDK.stopPrivacyMode()
        assertEquals(0L, UMSDK.getRemainingDurationInPrivacyMode())
    }

    @Test
    fun unlockingAsksWhoIsUsingTheDeviceWhenItIsShared() {
        // Two members who both collect data make the device shared.
        PassiveSettings.editor.apply {
            set("userFamilyMembers", """[{"id":"a","name":"Ann","avatarId":1,"collectsData":true},{"id":"b","name":"Bob","avatarId":2,"collectsData":true}]""")
        }.commit()
        SharedModeController.startListening(app)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("showSelectUserNotification" in shown)
        SharedModeController.stopListening(app)

        // With no family members, unlocking cancels the select-user notification instead.
        PassiveSettings.editor.apply { set("userFamilyMembers", "[]") }.commit()
        SharedModeController.startListening(app)
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("cancelSelectUserNotification" in shown)
        SharedModeController.stopListening(app)
    }

    @Test
    fun theBrowserLauncherRemindsOnceItsIntervalHasPassedAndOpensTheLink() {
        // A last reminder time of 0 means the 3600 interval has already passed.
        PassiveSettings.editor.apply {
            set("enableBrowserLauncher", true); set("browserLauncherUrl", "https://panel.example/start")
            set("browserLauncherInterval", 3600); set("lastBrowserLauncherNotificationTime", 0L)
        }.commit()
        val browser = Intent(Intent.ACTION_VIEW, Uri.parse("https://panel.example/start"))
        // Without an activity that resolves the ACTION_VIEW link, no browser could be started.
        shadowOf(app.packageManager).addResolveInfoForIntent(browser, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        BrowserLauncher.register(app)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("showBrowserLaunchNotification" in shown)

        BrowserLauncher.launchBrowser(app)
        assertEquals(browser.data, shadowOf(app).nextStartedActivity.data)
        // Only calls made after the launch are counted from here on.
        shown.clear()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        // Within the interval after a launch, screen-off brings no reminder.
        assertFalse("showBrowserLaunchNotification" in shown)
        BrowserLauncher.unregister(app)
    }

    @Test
    fun theDebugInterfaceUpdatesAndSendsTheAccessibilityRules() {
        // Both broadcasts require receivers to hold this permission, so the app is granted it
        // first.
        shadowOf(app).grantPermissions("com.quavatix.analyzeme.debug")
        DebugInterface.register(app)
        app.sendBroadcast(Intent("com.quavatix.update_settings").putExtra("accessibility_rules_setting", "rules-v2"), "com.quavatix.analyzeme.debug")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("rules-v2", PassiveSettings.getString("accessibilityRules"))
        app.sendBroadcast(Intent("com.quavatix.request_settings"), "com.quavatix.analyzeme.debug")
        shadowOf(Looper.getMainLooper()).idle()
        val sent = shadowOf(app).broadcastIntents.last { it.action == "com.quavatix.send_settings" }
        assertEquals("rules-v2", sent.getStringExtra("accessibility_rules_setting"))
        DebugInterface.unregister(app)
    }
}
