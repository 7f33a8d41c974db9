package org.telvarix.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import org.telvarix.app.R

/** The Contribute page: the donation URL, mParam1, in a web view. */
class ContributeFragment : PageFragment(R.layout.fragment_contribute) {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val webView = super.onCreateView(inflater, container, savedInstanceState) as WebView
        webView.settings.javaScriptEnabled = true
        // Payment pages move between hosts, so every link opens inside this view.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(mParam1)
        return webView
    }

    override fun onDestroyView() {
        (view as WebView).destroy()
        super.onDestroyView()
    }

    companion object {
        fun newInstance(param1: String, param2: String) = ContributeFragment().withParams(param1, param2)
    }
}
