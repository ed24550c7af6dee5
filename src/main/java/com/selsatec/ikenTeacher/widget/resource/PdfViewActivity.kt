/*
 * Shows a PDF named by intent extras in a WebView by loading an online viewer page with the file
 * URL passed in its query string. onCreate reads the URL and title, then showPdfView shows the
 * shimmer placeholder, loads the viewer and installs a client. That client either strips the
 * viewer toolbar and hides the shimmer, or reloads when no page start was seen.
 */
package com.selsatec.ikenTeacher.widget.resource

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.facebook.shimmer.ShimmerFrameLayout
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity

class PdfViewActivity : BaseActivity(R.layout.activity_pdf_view) {
    var pdfUrl:String? = ""
    var title:String? = ""
    /**
     * JavaScript URL that, run in the loaded page, removes the first element whose role attribute
     * is toolbar, since querySelector returns only the first match.
     */
    private val removePdfTopIcon = "javascript:(function() {document.querySelector('[role=\"toolbar\"]').remove();})()"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreenActivity()
        findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }
        pdfUrl = intent.getStringExtra("Other Files")
        title = intent.getStringExtra("resourceName")
        findViewById<TextView>(R.id.tv_pdf_title).text=title
        showPdfView(pdfUrl!!)
    }



    private fun showPdfView(pdfUrl: String) {

        showProgress()
        val webViewPdf = findViewById<WebView>(R.id.webview_pdf)
        webViewPdf.invalidate()
        findViewById<WebView>(R.id.webview_pdf).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webview_pdf).settings.setSupportZoom(true)

        // Uri.encode escapes the file URL, so characters such as & or ? in it stay inside the url
        // parameter instead of splitting the viewer's own query.
        findViewById<WebView>(R.id.webview_pdf).loadUrl("https://docs.google.com/gview?embedded=true&url=${Uri.encode(pdfUrl)}")
        findViewById<WebView>(R.id.webview_pdf).webViewClient = object : WebViewClient() {
            // Each showPdfView call builds a new client, so this flag starts false for every load
            // attempt.
            var checkOnPageStartedCalled = false
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                checkOnPageStartedCalled = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                if (checkOnPageStartedCalled) {
                    // The script is loaded only after the page finishes, so it runs against the
                    // viewer's finished document.
                    findViewById<WebView>(R.id.webview_pdf).loadUrl(removePdfTopIcon)
                    hideProgress()
                } else {
                    // The page never started loading, so try loading it again
                    showPdfView(pdfUrl)
                }
            }
        }
    }




    private fun showProgress() {
        findViewById<ShimmerFrameLayout>(R.id.shimmerViewContainer).visibility= View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.shimmerViewContainer).startShimmer()
    }

    fun hideProgress() {
        findViewById<ShimmerFrameLayout>(R.id.shimmerViewContainer).visibility= View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmerViewContainer).stopShimmer()
    }

}
