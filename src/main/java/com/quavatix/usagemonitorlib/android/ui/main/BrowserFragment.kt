/*
 * Shows a page in an in-app WebView, loading the URL passed as the "ARG_URL" argument. A progress
 * bar shows until a page finishes loading. onCreateView stores the binding, and onViewCreated sets
 * up the WebView and starts the load. onPageFinished hides the bar and tells the host activity, if
 * it implements BrowserPageListener. That listener is taken in onAttach and cleared in
 * onDestroyView.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.quavatix.usagemonitor.androidui.databinding.BrowserFragmentBinding
import com.quavatix.usagemonitorlib.android.ui.utils.ThemeUtils

@SuppressLint("SetJavaScriptEnabled")
class BrowserFragment : Fragment() {
    private lateinit var binding: BrowserFragmentBinding
    private var pageListener: BrowserPageListener? = null

    private fun configureWebView(webView: WebView) {
        ThemeUtils.applyTo(webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        // without this override, we allow control to go to other apps/browser
        webView.webViewClient = object : WebViewClient() {
            // onPageFinished runs for each page that finishes, including followed links, so the
            // listener can be called more than once.
            override fun onPageFinished(view: WebView, url: String) {
                binding.browserFragmentProgressBar.visibility = View.GONE
                pageListener?.onPageLoaded()
            }
            // Returning true for every URL keeps all navigation inside this WebView. http and
            // https links load here, and any other scheme is dropped without opening anything.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url)
                }
                return true // we've taken care of the URL, so return true.
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        configureWebView(binding.browserFragmentWebView)
        binding.browserFragmentProgressBar.visibility = View.VISIBLE

        // Load the initial URL if provided
        val url = arguments?.getString("ARG_URL")

        // With no URL argument nothing loads, and the progress bar stays visible because
        // onPageFinished never fires.
        if (url != null) {
            binding.browserFragmentWebView.loadUrl(url)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BrowserFragmentBinding.inflate(inflater, container, false);
        return binding.root
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is BrowserPageListener) {
            pageListener = activity;
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        pageListener = null;
    }

    companion object {
    }

    interface BrowserPageListener {
        fun onPageLoaded();
    }
}
