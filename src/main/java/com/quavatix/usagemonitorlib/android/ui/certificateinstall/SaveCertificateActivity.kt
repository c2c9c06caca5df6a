package com.quavatix.usagemonitorlib.android.ui.certificateinstall

import android.content.ContentValues
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

/**
 * Android 11 and newer install a CA certificate only from the security settings: this screen saves the VPN's
 * root certificate to Downloads, where the installer there finds it, and opens those settings.
 */
@RequiresApi(Build.VERSION_CODES.R)
class SaveCertificateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val certificate = PassiveSettings.getString(PassiveSettings.PassiveKeys.STR_VPN_ON_DEVICE_CERTIFICATE)
        if (!certificate.isNullOrEmpty()) {
            val values = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME, StringResolver.resolve(R.string.app_name) + ".crt")
                put(MediaStore.Downloads.MIME_TYPE, "application/x-x509-ca-cert")
            }
            contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)?.let { uri ->
                contentResolver.openOutputStream(uri)?.use { it.write(certificate.toByteArray(Charsets.US_ASCII)) }
            }
            SDKFacade.getNotificationProvider()?.cancelInstallCertificateNotification(this)
            startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
        }
        finish()
    }
}
