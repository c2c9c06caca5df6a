package com.quavatix.usagemonitorlib.android.ui.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView

/** Lets web content follow the app's day or night theme. */
object ThemeUtils {
    fun isNightMode(activity: Activity): Boolean = isNight(activity)

    /**
     * Only the night bits of uiMode are compared, so an undefined night mode counts as day.
     */
    private fun isNight(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    /**
     * The suppression covers forceDark, which is deprecated from API 33.
     */
    @Suppress("DEPRECATION")
    fun applyTheme(webView: WebView) {
        val night = isNight(webView.context)
        // From API 33 algorithmic darkening replaces force dark. API 29 to 32 use force dark, and
        // below 29 the web view is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            webView.settings.isAlgorithmicDarkeningAllowed = night
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.settings.forceDark = if (night) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF
        }
    }

    fun applyTo(webView: WebView) = applyTheme(webView)

    fun configureWebView(webView: WebView) = applyTheme(webView)
}
