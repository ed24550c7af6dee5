/*
 * Opens a web page in a WebView under a back toolbar, and each time a page finishes loading it
 * copies that page's title into the toolbar's title text.
 */
package com.selsatec.ikenTeacher.ui.setting

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity

/**
 * Shows the page at the "url" extra.
 */
class WebViewActivity : BaseActivity(R.layout.activity_web_view) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<Toolbar>(R.id.toolbarBack).setNavigationOnClickListener { onBackPressed() }

        val webView = findViewById<WebView>(R.id.webView)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                findViewById<AppCompatTextView>(R.id.tvTitleBack).text = view.title
            }
        }
        // With no "url" extra nothing is loaded, so onPageFinished never runs and the title view
        // keeps its layout text.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }
}
