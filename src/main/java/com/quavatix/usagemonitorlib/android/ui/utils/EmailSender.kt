package com.quavatix.usagemonitorlib.android.ui.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/** Hands e-mail, phone calls and links to the apps on the device that handle them. */
object EmailSender {
    fun dial(activity: Activity, phoneNumber: String) = start(activity, Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")))

    fun sendEmail(activity: Activity, to: String, subject: String, body: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
        start(activity, intent)
    }

    fun send(activity: Activity, to: String, subject: String, body: String) = sendEmail(activity, to, subject, body)

    fun openUrl(activity: Activity, url: String) = start(activity, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    private fun start(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppLogger.error("No app handles ${intent.action}: ${e.message}")
        }
    }
}
