package com.quavatix.accountmeter.sdk.external

import android.graphics.Bitmap
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.quavatix.accountmeter.sdk.internal.core.SessionManager
import com.quavatix.accountmeter.sdk.internal.data.Service
import com.quavatix.accountmeter.sdk.internal.init.ContextProvider
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.JavaScriptLoginEngine
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.ServiceCallback
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.ServiceProcessor
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.WebViewBridge
import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState
import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger
import com.quavatix.accountmeter.sdk.internal.utils.Logger
import kotlinx.coroutines.launch

/**
 * Base Activity that drives the AccountMeter connect / disconnect flow
 * inside a WebView.
 *
 * Subclasses implement the UI hooks ([setWebPortalStatusText], [showTopError], [hideTopError],
 * [startProgressBar], [stopProgressBar], [selectProfile], [showProfileSelection],
 * [resetProfileSelection]) and call [setupWebView] with their WebView.
 *
 * The base implements [ServiceCallback] and forwards the processor's
 * messages and state changes to those hooks.
 */
abstract class AccountMeterSetupActivity : AppCompatActivity(), ServiceCallback {

    enum class ProcessorMode { CONNECT, DISCONNECT }

    /** WebView passed to [setupWebView]. */
    private var webView: WebView? = null

    private var processor: ServiceProcessor? = null

    /** Whether this screen connects (true) or disconnects the service; the login script is told with each event. */
    private var isConnecting = false

    private inner class SetupWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (view == null || url == null) return
            // Before a processor exists, nothing is tracked.
            processor?.loginEngine?.notifyPageStarted(view, url)
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            if (request == null) return null
            val p = processor ?: return null
            val wv = view ?: return null
            // This runs on a WebView background thread for every resource request. It only records
            // the request; returning null lets the WebView load it as usual.
            p.loginEngine.handleInterceptedRequest(wv, request, p.connectionState, isConnecting)
            return null
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
            Logger.logInfo("doUpdateVisitedHistory: $url")
            if (view == null || url == null) return
            processor?.let { JavaScriptLoginEngine.notifyPageFinished(view, url, false, it.connectionState, isConnecting) }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (view == null || url == null) return
            // Below 100 means loads are still pending, so the progress bar keeps running.
            val progress = webView?.progress
            when {
                progress == null -> {}
                progress < 100 -> startProgressBar()
                else -> stopProgressBar()
            }
            // The processor's script hears about the page after the UI hook; history updates report false.
            processor?.let { JavaScriptLoginEngine.notifyPageFinished(view, url, true, it.connectionState, isConnecting) }
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            if (request == null) return false
            // URLs with the intent: scheme are consumed here and never loaded in the WebView.
            if (request.url.toString().startsWith("intent:")) return true
            // GET redirects are reloaded explicitly through loadUrl, and true is returned, so the
            // WebView does not also continue the current load.
            if (request.method == "GET" && request.isRedirect) {
                view?.loadUrl(request.url.toString())
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    private val webViewClient = SetupWebViewClient()

    // ----- UI hooks the host implements ---------------------------------------------------

    /** Display the processor's status [message]. */
    protected abstract fun setWebPortalStatusText(message: String)

    /** Display an error [message] above the page. */
    protected abstract fun showTopError(message: String)

    protected abstract fun hideTopError()

    /** Called when a page has finished but the WebView is still loading. */
    protected abstract fun startProgressBar()

    /** Called when the WebView has finished loading. */
    protected abstract fun stopProgressBar()

    /** Called with the profile name once connecting is done. */
    protected abstract fun selectProfile(profileName: String)

    /** Called with the service's profiles when the panelist must choose which to share. */
    protected abstract fun showProfileSelection(profiles: ArrayList<ProfileData>)

    /** Called when the page no longer has a profile selected. */
    protected abstract fun resetProfileSelection()

    // ----- Setup helpers the host can invoke ---------------------------------------------

    /**
     * Wires [webView] to a [ServiceProcessor] for [serviceId] in the given
     * [mode]: sets the WebViewClient, turns on JavaScript + DOM storage,
     * injects the `nativeInterface` JS bridge and loads a blank page.
     */
    protected fun setupWebView(
        webView: WebView,
        serviceId: String,
        mode: ProcessorMode
    ) {
        this.webView = webView
        webView.webViewClient = webViewClient

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }

        AccountLogger.logVerboseWithDefaults(serviceId, "Created WebView within WebViewActivity with user agent {1}", webView.settings.userAgentString)

        // With no database, no processor is created, so page tracking, the JS bridge and the state
        // hooks all do nothing.
        AccountMeterState.database?.let { db ->
            processor = ServiceProcessor(serviceId, AccountMeterState.applicationScope, db)
        }
        processor?.let { p ->
            // The callback is attached only after the state is set, so this
            // initial state change is not reported back.
            p.callback = null
            p.connectionState = if (mode == ProcessorMode.CONNECT) "CONNECTING" else "DISCONNECTING"
            p.callback = this
            isConnecting = mode == ProcessorMode.CONNECT
            // The bridge is added before the first load below, so pages loaded from then on can reach
            // it as nativeInterface.
            webView.addJavascriptInterface(WebViewBridge(p, webView), "nativeInterface")
        }

        // Start from a blank page, passed base64-encoded.
        val blank = "<html></html>"
        webView.loadData(Base64.encodeToString(blank.toByteArray(), Base64.DEFAULT), "text/html; charset=utf-8", "base64")

        // Clears any message the host was showing.
        setWebPortalStatusText("")
    }

    /** Logs [message] with the screen's [diagnosticData] and the processor's state for the DGP. */
    protected fun reportDiagnostics(message: String, diagnosticData: String?) {
        AccountLogger.logVerboseWithDefaults(
            processor?.serviceId, "$message, diagnostic data: {1}, processor state: {2}",
            diagnosticData, processor?.connectionState
        )
    }

    /**
     * The panelist chose which profiles to share: only those stay pending and are stored on completion, the login
     * script goes on, and the screen offers to continue without a single profile's name.
     */
    protected fun onProfilesSelected(webView: WebView, profileIds: ArrayList<String>) {
        processor?.pendingProfiles?.retainAll { it.internalId in profileIds }
        JavaScriptLoginEngine.notifyProfileListApproved(webView)
        selectProfile("")
    }

    /** The panelist confirmed the connection. */
    protected fun onConnectionFinished() = completeConnection()

    // ----- ServiceCallback overrides ----------------------------------------------------

    override fun onConnect(profileName: String) {
        processor?.let { AccountLogger.logVerboseWithDefaults(it.serviceId, "AccountMeterSetupActivity in state DoneConnecting") }
        runOnUiThread { selectProfile(profileName) }
    }

    override fun onDisconnect() {
        val p = processor ?: return
        // The account listener hears NOT_CONNECTED first; the completion then runs in the application scope.
        val record = Service(p.serviceId, ConnectionStatus.NOT_CONNECTED)
        SessionManager.account?.onServiceStatusChanged(ContextProvider.applicationContext, p.serviceId, ConnectionStatus.NOT_CONNECTED)
        AccountMeterState.applicationScope.launch { disableServiceSetup(record, ConnectionStatus.NOT_CONNECTED, this@AccountMeterSetupActivity) }
    }

    override fun setStatusMessage(message: String) = runOnUiThread { setWebPortalStatusText(message) }

    override fun showBanner(message: String) = runOnUiThread { showTopError(message) }

    override fun hideBanner() = runOnUiThread { hideTopError() }

    override fun setProfileList(profiles: MutableList<ProfileData>) = runOnUiThread { showProfileSelection(ArrayList(profiles)) }

    override fun clearProfile() = runOnUiThread { resetProfileSelection() }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        reportDiagnostics("User pressed Back button during connection", null)
        val wv = webView
        // Back steps through the WebView history first and only leaves the Activity when there is
        // no page to go back to.
        if (wv?.canGoBack() == true) wv.goBack() else super.onBackPressed()
    }

    // ----- Connection completion ----------------------------------------------------------

    /**
     * Records the current service as connected: notifies the account listener, flushes cookies
     * and finishes the connection in the background.
     */
    internal fun completeConnection() {
        // Without a processor, nothing is notified or flushed.
        val p = processor ?: return
        val serviceId = p.serviceId

        val record = Service(serviceId, ConnectionStatus.CONNECTED)
        SessionManager.account?.onServiceStatusChanged(ContextProvider.applicationContext, serviceId, ConnectionStatus.CONNECTED)

        AccountLogger.logVerboseWithDefaults(serviceId, "Flushing cookies after connection")
        // Flushing writes the cookies set during sign-in to persistent storage before the
        // completion work runs.
        CookieManager.getInstance().flush()

        AccountMeterState.applicationScope.launch {
            enableServiceSetup(record, ConnectionStatus.CONNECTED, p, this@AccountMeterSetupActivity)
        }
    }
}
