package com.alverel.ipxdroid.ui.webview

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.alverel.ipxdroid.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * Shows a web page named by the extra "WebType"; "Privacy" is the privacy policy.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class WebViewActivity : Hilt_WebViewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        val webView = requireViewById<WebView>(R.id.webView)
        // Links open in this view rather than in a browser.
        webView.webViewClient = WebViewClient()
        if (intent.getStringExtra("WebType") == "Privacy") {
            webView.loadUrl(getString(R.string.privacy_url))
        }
    }
}
