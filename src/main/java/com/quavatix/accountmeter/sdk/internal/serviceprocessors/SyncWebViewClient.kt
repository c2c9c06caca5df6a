/*
 * Handles page events for the sync WebView owned by JavaScriptSyncEngine. Every page start
 * re-injects the service's processor script. Both a finished load (isUserRequested true) and a
 * history update (false) go through dispatchPageFinished. That method calls rmSyncProcessor for
 * Normal and Deep syncs or rmScrapeProcessor for Scrape, passing the processor's current
 * connectionState. Video requests get an empty response so no media is fetched, and load and HTTP
 * errors are only logged.
 */
package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quavatix.accountmeter.sdk.internal.data.SyncMode
import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger
import com.quavatix.accountmeter.sdk.internal.utils.Logger
import java.io.ByteArrayInputStream
import org.json.JSONObject

internal class SyncWebViewClient(private var syncEngine: JavaScriptSyncEngine) : WebViewClient() {

    val videoExtensions = arrayOf(".mp4", ".webm")

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        Logger.logInfo("JavaScriptSyncEngine.onPageStarted")
        super.onPageStarted(view, url, favicon)

        // The script file is read again on every page start, including the initial blank page.
        val processorJS = ServiceProcessorManifest.readProcessorFileContent(syncEngine.serviceId)
        view?.evaluateJavascript(processorJS, null)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        if (view != null && url != null)
            dispatchPageFinished(view, url, syncEngine.serviceProcessor.connectionState, true)
    }

    private fun dispatchPageFinished(
        webView: WebView,
        url: String,
        connectionState: String,
        isUserRequested: Boolean
    ) {
        val progress = webView.progress
        Logger.logInfo("JavaScriptSyncEngine.onPageFinished $url, progress: $progress isPageLoad: $isUserRequested state: $connectionState")
        // Below 100 the page is still loading, so no processor call is made.
        if (progress >= 100) {

            when (syncEngine.syncType) {
                SyncMode.Normal, SyncMode.Deep -> {
                    val js = "rmSyncProcessor.onPageFinished(${JSONObject.quote(url)}, ${JSONObject.quote(connectionState)}, $isUserRequested);"
                    webView.evaluateJavascript(js, null)
                }
                SyncMode.Scrape -> {
                    val js = "rmScrapeProcessor.onPageFinished(${JSONObject.quote(url)}, ${JSONObject.quote(connectionState)}, $isUserRequested);"
                    webView.evaluateJavascript(js, null)
                }
            }
        }
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {

        if (request != null) {
            val urlStr = request.url.toString()

            // check for a known video file extension
            for (ext in videoExtensions) {
                if (urlStr.contains(ext))
                    // A non-null response stops the WebView fetching the resource; this one has no
                    // MIME type or encoding and a zero-byte body.
                    return emptyResponse
            }
        }

        // Null lets the WebView load the request normally.
        return null
    }

    val emptyResponse =
        WebResourceResponse(null, null, ByteArrayInputStream(ByteArray(0)))

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)

        if (view != null && url != null)
            // False marks a history or URL change rather than a full load; the same progress check
            // still applies.
            dispatchPageFinished(view, url, syncEngine.serviceProcessor.connectionState, false)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)

        // Load and HTTP errors are logged only and do not end the sync.
        AccountLogger.logErrorWithDefaults(syncEngine.serviceId, "JavaScriptSyncEngine.onReceivedError ${error?.description}")
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)

        AccountLogger.logErrorWithDefaults(syncEngine.serviceId, "JavaScriptSyncEngine.onReceivedHttpError ${errorResponse?.statusCode}")
    }

}
