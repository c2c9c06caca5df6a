package com.quavatix.usagemonitorlib.android.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quavatix.accountmeter.sdk.internal.settings.AccountMeterSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitorlib.android.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import panelserver.PanelServer
import java.io.File
import java.lang.reflect.Method
import java.nio.file.Files

/**
 * The host's part of a start: the app's manifest, its content providers created before the Application as Android
 * does, the app's server URLs pointed at the stand-in server of stubs/, and the launcher activity; it prints the
 * text of the first screen and writes a picture of it to target/start-screen.png.
 */
@RunWith(AppStart.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
            val environment = (sandbox as AndroidSandbox).testEnvironment
            // Must run before super.beforeTest, which sets up the application; the setter is found
            // by reflection on the environment's runtime class.
            environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
            super.beforeTest(sandbox, method, bootstrappedMethod)
        }
    }

    @Test
    fun start() {
        val data = Files.createTempDirectory("panel-data").toFile()
        File("stubs/panel-server/data").copyRecursively(data, true)
        val server = PanelServer.start(0, data.toPath(), Files.createTempDirectory("panel-uploads"))
        pointAtServer(server)
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        printTexts(root)
        // createBitmap rejects a zero width or height, which a view that was never laid out has.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target directory must already exist, or opening the file fails.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Prints the intent the first screen started, or null if it started none.
        println("started: " + shadowOf(activity).nextStartedActivity)
        server.stop()
    }

    companion object {
        fun pointAtServer(server: PanelServer) {
            PassiveSettings.editor.apply {
                set("urlRegistration", server.baseUrl() + "/v1/registration")
                set("urlGetSettings", server.baseUrl() + "/v1/settings")
            }.commit()
            AccountMeterSettings.edit().also {
                it.putString("urlRegistration", server.baseUrl() + "/v1/registration")
                it.putString("urlGetSettings", server.baseUrl() + "/v1/settings")
            }.apply()
        }

        private fun printTexts(view: View) {
            // Skips INVISIBLE and GONE views together with their whole subtree.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) println(view.text)
            if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
        }
    }
}
