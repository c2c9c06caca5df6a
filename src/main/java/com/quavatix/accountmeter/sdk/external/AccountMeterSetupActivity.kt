package com.quavatix.accountmeter.sdk.external

import android.graphics.Bitmap
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.quavatix.accountmeter.sdk.internal.core.CoreRegistry
import com.quavatix.accountmeter.sdk.internal.data.ConnectionRecord
import com.quavatix.accountmeter.sdk.internal.init.ContextProvider
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.JsBridge
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.PageTracker
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.ProcessorCallback
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.ProcessorResult
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.ServiceProcessor
import com.quavatix.accountmeter.sdk.internal.state.AppState
import com.quavatix.accountmeter.sdk.internal.utils.AccountMeterLog
import com.quavatix.accountmeter.sdk.internal.utils.AccountMeterLogger
import kotlinx.coroutines.launch

/**
 * Base Activity that drives the AccountMeter connect / disconnect flow
 * inside a WebView.
 *
 * Subclasses implement the UI hooks ([showMessage], [showError],
 * [onPageLoading], [onPageLoaded], [onProfileReady], [onSetupSucceeded])
 * and call [setupWebView] with their WebView.
 *
 * The base implements [ProcessorCallback] and forwards the processor's
 * messages and state changes to those hooks.
 */
abstract class AccountMeterSetupActivity : AppCompatActivity(), ProcessorCallback {

    enum class ConnectMode { CONNECT, DISCONNECT }

    /** WebView passed to [setupWebView]. */
    private var webView: WebView? = null

    private var processor: ServiceProcessor? = null

    private inner class SetupWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (view == null || url == null) return
            // A new PageTracker is made for each event, keyed by the processor's serviceId. Before
            // a processor exists, nothing is tracked.
            processor?.let { PageTracker(it.serviceId).trackPageStart(view, url) }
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
            PageTracker(p.serviceId).trackRequest(wv, request, p.state, p.isConnecting)
            return null
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
            AccountMeterLog.log("doUpdateVisitedHistory: $url")
            if (view == null || url == null) return
            processor?.onPageEvent(view, url, loadCompleted = false)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (view == null || url == null) return
            // Progress is read from the stored WebView, not the view argument. Below 100 means
            // loads are still pending, so the host gets onPageLoading instead of onPageLoaded. A
            // null progress calls neither hook.
            val progress = webView?.progress
            when {
                progress == null -> {}
                progress < 100 -> onPageLoading()
                else -> onPageLoaded()
            }
            // The processor hears about the page after the UI hook, with loadCompleted true;
            // history updates report false.
            processor?.onPageEvent(view, url, loadCompleted = true)
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            if (request == null) return super.shouldOverrideUrlLoading(view, request)
            // URLs with the intent: scheme are consumed here and never loaded in the WebView.
            if (request.url.toString().startsWith("intent:") == true) return true
            // GET redirects are reloaded explicitly through loadUrl, and false is returned, so the
            // WebView also continues the current load.
            if (request.method == "GET" && request.isRedirect) {
                view?.loadUrl(request.url.toString())
                return false
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    private val webViewClient = SetupWebViewClient()

    // ----- UI hooks the host implements ---------------------------------------------------

    /** Display [message] to the user. */
    protected abstract fun showMessage(message: String)

    /** Display an error [message] to the user. */
    protected abstract fun showError(message: String)

    /** Called when a page has finished but the WebView is still loading. */
    protected abstract fun onPageLoading()

    /** Called when the WebView has finished loading. */
    protected abstract fun onPageLoaded()

    /** Called with the profile name once connecting is done. */
    protected abstract fun onProfileReady(profileName: String)

    /** Called when the processor reports that setup is done. */
    protected abstract fun onSetupSucceeded()

    // ----- Setup helpers the host can invoke ---------------------------------------------

    /**
     * Wires [webView] to a [ServiceProcessor] for [serviceId] in the given
     * [mode]: sets the WebViewClient, turns on JavaScript + DOM storage,
     * injects the `nativeInterface` JS bridge and loads a blank page.
     */
    protected fun setupWebView(
        webView: WebView,
        serviceId: String,
        mode: ConnectMode
    ) {
        this.webView = webView
        webView.webViewClient = webViewClient

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }

        AccountMeterLogger.log(serviceId, "Created WebView within WebViewActivity with user agent {1}", webView.settings.userAgentString)

        // With no database, no processor is created, so page tracking, the JS bridge and the state
        // hooks all do nothing.
        AppState.database?.let { db ->
            processor = ServiceProcessor(
                serviceId = serviceId,
                scope = AppState.scope,
                database = db
            )
        }
        processor?.let { p ->
            // The callback is attached only after the state is set, so this
            // initial state change is not reported back.
            when (mode) {
                ConnectMode.CONNECT -> {
                    // The callback is cleared before the state is set and put back right after, so
                    // only later state changes reach onStateChanged.
                    p.callback = null
                    p.state = "CONNECTING"
                    p.callback = this
                    // isConnecting is passed to PageTracker.trackRequest for every intercepted
                    // request, so it must be set for each mode.
                    p.isConnecting = true
                }
                ConnectMode.DISCONNECT -> {
                    p.callback = null
                    p.state = "DISCONNECTING"
                    p.callback = this
                    p.isConnecting = false
                }
            }
        }

        // The bridge is added before the first load below, so pages loaded from then on can reach
        // it as nativeInterface.
        processor?.let { p ->
            webView.addJavascriptInterface(JsBridge(p, webView), "nativeInterface")
        }

        // Start from a blank page.
        val blank = "<html></html>"
        // Flag 0 is Base64.DEFAULT. The markup is passed base64-encoded, which matches the
        // "base64" encoding argument.
        webView.loadData(Base64.encodeToString(blank.toByteArray(), 0), "text/html; charset=utf-8", "base64")

        // Clears any message the host was showing.
        showMessage("")
    }

    /** Emit an [AccountMeterLogger] entry with processor state diagnostics. */
    protected fun logDiagnostics(message: String, diagnosticData: String?) {
        AccountMeterLogger.logDetailed(
            processor?.tag, "$message, diagnostic data: {1}, processor state: {2}",
            diagnosticData, processor?.diagnostics
        )
    }

    // ----- ProcessorCallback overrides ----------------------------------------------------

    override fun onSetupDone() { onSetupSucceeded() }

    /**
     * Errors and warnings go straight to the host hooks without switching threads. Only
     * onProfileReady is posted with runOnUiThread.
     */
    override fun onFailure(error: String) { showError(error) }

    override fun onWarning(warning: String) { showMessage(warning) }

    override fun onResult(result: ProcessorResult) {
        // Not used by this Activity.
    }

    override fun onStateChanged() {
        // Only the two DONE states are acted on; every other state is ignored.
        val p = processor ?: return
        when (p.state) {
            "DONE_CONNECTING" -> {
                AccountMeterLogger.log(p.serviceId, "AccountMeterSetupActivity in state DoneConnecting")
                runOnUiThread { onProfileReady(p.profileName) }
            }
            "DONE_DISCONNECTING" -> {
                // The snapshot notifier hears NOT_CONNECTED first. The completion then runs in
                // AppState.scope rather than in a scope tied to this Activity.
                val record = ConnectionRecord(p.serviceId, ConnectionStatus.NOT_CONNECTED)
                CoreRegistry.snapshotNotifier?.notifyStatusChanged(
                    ContextProvider.applicationContext, p.serviceId, ConnectionStatus.NOT_CONNECTED
                )
                AppState.scope.launch { DisconnectCompletion(record, ConnectionStatus.NOT_CONNECTED, this@AccountMeterSetupActivity) }
            }
            else -> {}
        }
    }

    override fun onBackPressed() {
        AccountMeterLogger.log(
            processor?.serviceId,
            "User pressed Back button during connection, processor state: {1}",
            processor?.state
        )
        val wv = webView
        // Back steps through the WebView history first and only leaves the Activity when there is
        // no page to go back to.
        if (wv?.canGoBack() == true) wv.goBack() else super.onBackPressed()
    }

    // ----- Connection completion ----------------------------------------------------------

    /**
     * Records the current service as connected: notifies the registered
     * snapshot notifier, flushes cookies, finishes the connection in the
     * background and publishes [ConnectionEvent.CONNECTED].
     */
    internal fun completeConnection() {
        // Without a processor, nothing is notified, flushed or published.
        val p = processor ?: return
        val serviceId = p.serviceId

        val record = ConnectionRecord(serviceId, ConnectionStatus.CONNECTED)

        CoreRegistry.snapshotNotifier?.notifyStatusChanged(
            ContextProvider.applicationContext, serviceId, ConnectionStatus.CONNECTED
        )

        AccountMeterLogger.log(serviceId, "Flushing cookies after connection")
        // Flushing writes the cookies set during sign-in to persistent storage before the
        // completion work runs.
        CookieManager.getInstance().flush()

        AppState.scope.launch {
            ConnectCompletion(record, ConnectionStatus.CONNECTED, p, this@AccountMeterSetupActivity)
        }

        // The event is published right away, without waiting for the launched ConnectCompletion to
        // finish.
        ConnectionEvents.publish(serviceId, ConnectionEvent.CONNECTED)
    }

    companion object
}
